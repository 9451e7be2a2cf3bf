// Stand-in for the Readium toolkit's MediaType (org.readium.r2.shared.util.mediatype).
package org.readium.r2.shared.util.mediatype

/** A media type such as "application/epub+zip", with the file extension used for it. */
class MediaType private constructor(private val string: String, val fileExtension: String?) {

    override fun toString(): String = string

    override fun equals(other: Any?): Boolean = other is MediaType && other.string == string

    override fun hashCode(): Int = string.hashCode()

    companion object {
        val EPUB = MediaType("application/epub+zip", "epub")
        val BINARY = MediaType("application/octet-stream", null)

        private val pattern = Regex("""[\w.+-]+/[\w.+-]+(\s*;.*)?""")

        /** The media type named by [mediaType], or null when the string is not one. */
        suspend fun of(mediaType: String?): MediaType? {
            val value = mediaType?.trim()?.lowercase()?.takeIf { pattern.matches(it) } ?: return null
            return listOf(EPUB, BINARY).firstOrNull { it.string == value.substringBefore(';').trim() }
                ?: MediaType(value, null)
        }
    }
}
