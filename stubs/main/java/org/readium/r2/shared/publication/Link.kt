// Stand-in for the Readium toolkit's Link and indexOfFirstWithHref (org.readium.r2.shared.publication).
package org.readium.r2.shared.publication

/** A resource of a publication: its path inside the publication and its media type. */
data class Link(val href: String, val type: String? = null)

/** Index of the first link with the given [href], or null when there is none. */
fun List<Link>.indexOfFirstWithHref(href: String): Int? =
    indexOfFirst { it.href == href }.takeIf { it >= 0 }
