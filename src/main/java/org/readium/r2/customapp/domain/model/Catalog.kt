/*
 * A catalog entry with an optional id, a title, an href and an integer type; the companion names
 * the CATALOG table and its columns.
 */
package org.readium.r2.customapp.domain.model

data class Catalog(
    var id: Long? = null,
    val title: String,
    val href: String,
    val type: Int
) {
    companion object {
        // Table and column names for stored catalogs
        const val TABLE_NAME = "CATALOG"
        const val ID = "ID"
        const val TITLE = "TITLE"
        const val HREF = "HREF"
        const val TYPE = "TYPE"
    }
}
