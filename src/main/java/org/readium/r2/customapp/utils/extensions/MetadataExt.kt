package org.readium.r2.customapp.utils.extensions

import org.readium.r2.shared.publication.Metadata

/** The authors' names joined with ", "; empty when the publication names none. */
fun Metadata.getAuthorName(): String = authors.joinToString(", ") { it.name }
