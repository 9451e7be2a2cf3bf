// Stand-in for the Readium toolkit's Publication, Metadata and Contributor (org.readium.r2.shared.publication).
package org.readium.r2.shared.publication

import java.io.File
import java.util.zip.ZipFile

data class Contributor(val name: String)

data class Metadata(
    val identifier: String?,
    val title: String,
    val authors: List<Contributor> = emptyList()
)

/**
 * An opened publication: its [metadata] and [readingOrder], read from the zip [file]. Hrefs are paths
 * inside the zip; [coverHref] names the cover image, if any.
 */
class Publication(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    private val file: File,
    internal val coverHref: String? = null
) {

    /** The content of the resource [link] points to, or null when the publication has none there. */
    fun get(link: Link): ByteArray? = ZipFile(file).use { zip ->
        zip.getEntry(link.href)?.let { entry -> zip.getInputStream(entry).use { it.readBytes() } }
    }

    class OpeningException(message: String, cause: Throwable? = null) : Exception(message, cause)
}
