package org.readium.r2.customapp.utils.extensions

import java.io.File
import java.io.IOException

/** Moves this file to [target], replacing it; copies and deletes when a rename is not possible. Throws when it can't. */
fun File.moveTo(target: File) {
    if (renameTo(target)) return
    copyTo(target, overwrite = true)
    if (!delete()) throw IOException("Can't delete $this after copying it to $target")
}
