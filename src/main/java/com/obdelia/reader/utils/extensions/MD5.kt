/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex, two digits per byte.
 */
package com.obdelia.reader.utils.extensions

import java.security.MessageDigest

fun String.toMD5(): String {
    val bytes = MessageDigest
        .getInstance("MD5")
        .digest(this.toByteArray())
    return bytes.toHex()
}

fun ByteArray.toHex(): String {
    return joinToString("") { "%02x".format(it) }
}
