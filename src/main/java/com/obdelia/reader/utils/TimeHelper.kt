/*
 * Returns the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.obdelia.reader.utils

class TimeHelper {
    companion object {
        fun getCurrentUnixTimestampInMillis(): Long {
            return System.currentTimeMillis()
        }
    }
}
