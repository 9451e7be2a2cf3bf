// Stand-in for the Readium toolkit's File.mediaType() (org.readium.r2.shared.extensions).
package org.readium.r2.shared.extensions

import org.readium.r2.shared.util.mediatype.MediaType
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/** Sniffs the file's content: a zip whose "mimetype" entry says so is an EPUB, anything else is binary. */
suspend fun File.mediaType(): MediaType {
    val isEpub = try {
        ZipFile(this).use { zip ->
            zip.getEntry("mimetype")?.let { zip.getInputStream(it).reader().readText().trim() } == MediaType.EPUB.toString()
        }
    } catch (e: IOException) {
        false
    }
    return if (isEpub) MediaType.EPUB else MediaType.BINARY
}
