/*
 * Converts between seconds and milliseconds by digit count: 13 digits means millis, 10 means
 * seconds.
 */
package com.obdelia.reader.utils.extensions

fun Long.millisToSeconds(): Long {
    return if (this.toString().length == 13) this / 1000 else this
}

fun Long.secondsToMillis(): Long {
    return if (this.toString().length == 10) this * 1000 else this
}
