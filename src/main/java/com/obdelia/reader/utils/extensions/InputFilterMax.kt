/*
 * Accepts an edit only if the resulting text parses as an integer no greater than max.
 */
package com.obdelia.reader.utils.extensions

import android.text.InputFilter
import android.text.Spanned

class InputFilterMax(private var max: Int): InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return try {
            val sourceInput = source.subSequence(start, end).toString()
            val destBegin = dest.toString().substring(0, dstart)
            val destEnd = dest.toString().substring(dend, dest.toString().length)
            // With max 100 and text "12", typing "5" at the end gives "125", which is rejected. A
            // non-numeric result also returns "", which discards the inserted text.
            val futureEntry = destBegin + sourceInput + destEnd
            if (futureEntry.toInt() <= max) {
                null // The entry is valid
            } else "" // Entry invalid
        } catch (e: NumberFormatException) {
            ""
        }
    }
}
