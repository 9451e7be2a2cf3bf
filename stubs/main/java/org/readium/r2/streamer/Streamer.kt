// Stand-in for the Readium toolkit's Streamer (org.readium.r2.streamer): opens EPUB files only.
package org.readium.r2.streamer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.Contributor
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType
import org.w3c.dom.Element
import java.net.URI
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory

/** Opens publication files. No content protection is applied; with [ignoreDefaultParsers] nothing opens. */
class Streamer(
    context: Context,
    contentProtections: List<ContentProtection> = emptyList(),
    private val ignoreDefaultParsers: Boolean = false
) {

    /**
     * Reads an EPUB: META-INF/container.xml names the package document, whose metadata, spine and
     * manifest give the title, creators, identifier, reading order and cover.
     */
    suspend fun open(
        asset: FileAsset,
        allowUserInteraction: Boolean,
        sender: Any? = null
    ): Try<Publication, Publication.OpeningException> = withContext(Dispatchers.IO) {
        try {
            // Only EPUB gets through, unlike Readium's Streamer, whose default parsers also open
            // other formats; allowUserInteraction and sender are never read, whereas Readium
            // passes them on to content protections.
            if (ignoreDefaultParsers || asset.mediaType() != MediaType.EPUB)
                throw Publication.OpeningException("Unsupported format: ${asset.mediaType()}")
            val parser = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
            Try.Success(ZipFile(asset.file).use { zip ->
                fun read(path: String): Element = zip.getEntry(path)
                    ?.let { entry -> zip.getInputStream(entry).use { parser.parse(it).documentElement } }
                    ?: throw Publication.OpeningException("Missing $path")

                val opfPath = read("META-INF/container.xml").elements("rootfile").firstOrNull()
                    ?.getAttribute("full-path")?.takeIf { it.isNotEmpty() }
                    ?: throw Publication.OpeningException("No package document")
                val opf = read(opfPath)
                val base = URI(null, null, "/$opfPath", null)
                val items = opf.elements("item").associateBy { it.getAttribute("id") }
                fun href(item: Element) = base.resolve(item.getAttribute("href")).path.removePrefix("/")

                val uniqueId = opf.getAttribute("unique-identifier")
                val identifiers = opf.elements("identifier")
                val coverId = opf.elements("meta").firstOrNull { it.getAttribute("name") == "cover" }?.getAttribute("content")
                val cover = items.values.firstOrNull { "cover-image" in it.getAttribute("properties").split(" ") }
                    ?: items[coverId]
                Publication(
                    metadata = Metadata(
                        identifier = (identifiers.firstOrNull { it.getAttribute("id") == uniqueId } ?: identifiers.firstOrNull())
                            ?.textContent?.trim(),
                        title = opf.elements("title").firstOrNull()?.textContent?.trim() ?: "",
                        authors = opf.elements("creator").map { Contributor(it.textContent.trim()) }
                    ),
                    readingOrder = opf.elements("itemref").mapNotNull { items[it.getAttribute("idref")] }
                        .map { Link(href(it), it.getAttribute("media-type").takeIf { t -> t.isNotEmpty() }) },
                    file = asset.file,
                    coverHref = cover?.let { href(it) }
                )
            })
        } catch (e: Exception) {
            // Every failure becomes one plain OpeningException with a message, unlike Readium,
            // where OpeningException is a sealed class with distinct cases such as
            // UnsupportedFormat and ParsingFailed.
            Try.Failure(e as? Publication.OpeningException ?: Publication.OpeningException("Can't open ${asset.file}", e))
        }
    }

    private fun Element.elements(localName: String): List<Element> =
        getElementsByTagNameNS("*", localName).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }
}
