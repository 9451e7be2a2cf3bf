/*
 * Holds a reading position as strings: the resource's href, type and title, plus its locations and
 * text as JSON. The locator property rebuilds a Readium Locator by parsing both JSON strings on
 * every read, so malformed JSON throws at access time. The companion names the BOOKMARKS table and
 * its columns.
 */
package org.readium.r2.customapp.domain.model

import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

/**
 * id stays null until the row is stored; server_pos defaults to null and deleted to 0.
 */
data class Bookmark(
    var id: Long? = null,
    val creation: Long?,
    var bookId: Long,
    val publicationId: String,
    val resourceIndex: Long,
    val resourceHref: String,
    val resourceType: String,
    val resourceTitle: String,
    val location: String,
    val locatorText: String,
    val server_pos: Int? = null,
    val deleted: Int = 0,
) {

    /**
     * Rebuilt from the stored JSON strings on every read.
     */
    val locator: Locator
        get() = Locator(
            href = resourceHref,
            type = resourceType,
            title = resourceTitle,
            locations = Locator.Locations.fromJSON(JSONObject(location)),
            text = Locator.Text.fromJSON(JSONObject(locatorText))
        )

    companion object {
        // Table and column names for stored bookmarks
        const val TABLE_NAME = "BOOKMARKS"
        const val ID = "ID"
        const val CREATION_DATE = "CREATION_DATE"
        const val BOOK_ID = "BOOK_ID"
        const val PUBLICATION_ID = "PUBLICATION_ID"
        const val RESOURCE_INDEX = "RESOURCE_INDEX"
        const val RESOURCE_HREF = "RESOURCE_HREF"
        const val RESOURCE_TYPE = "RESOURCE_TYPE"
        const val RESOURCE_TITLE = "RESOURCE_TITLE"
        const val LOCATION = "LOCATION"
        const val LOCATOR_TEXT = "LOCATOR_TEXT"
        const val SERVER_POS = "SERVER_POS"
        const val DELETED = "DELETED"
    }
}
