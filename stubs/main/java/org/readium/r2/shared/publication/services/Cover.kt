// Stand-in for the Readium toolkit's cover service (org.readium.r2.shared.publication.services).
package org.readium.r2.shared.publication.services

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

/** The publication's cover image decoded, or null when it has none or it can't be decoded. */
suspend fun Publication.cover(): Bitmap? =
    coverHref?.let { get(Link(it)) }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
