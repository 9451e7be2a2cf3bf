package com.obdelia.reader.data.aux

import java.util.ArrayList

class KeyValueItem(var key: String = "", var value: String = "") {
    override fun toString(): String {
        // Only the value is returned, so lists and spinners that print the item show the value,
        // never the key.
        return value
    }

    companion object {
        // Index of the first item with the given key, or 0 when none matches
        fun getKeyPosition(list: ArrayList<KeyValueItem>, key: String): Int {
            // Starting at 0 makes a missing key look the same as a match on the first item.
            var position = 0
            for ((i, item) in list.withIndex()) {
                if (item.key == key) {
                    position = i
                    break
                }
            }
            return position
        }
    }
}
