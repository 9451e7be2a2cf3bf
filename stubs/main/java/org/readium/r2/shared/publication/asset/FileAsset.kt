// Stand-in for the Readium toolkit's FileAsset (org.readium.r2.shared.publication.asset).
package org.readium.r2.shared.publication.asset

import org.readium.r2.shared.util.mediatype.MediaType
import java.io.File

/** A publication file on disk together with its media type. */
class FileAsset(val file: File, private val mediaType: MediaType) {

    suspend fun mediaType(): MediaType = mediaType
}
