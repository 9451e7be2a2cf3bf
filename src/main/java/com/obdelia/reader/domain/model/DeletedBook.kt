package com.obdelia.reader.domain.model

/**
 * A book removed from a shelf, stored in the DELETED_BOOKS table
 */
data class DeletedBook(
    var id: Long? = null,

    val user_id: Long,

    val shelves_id: Long?
) {
    companion object {
        /**
         * Column names are not spelled like the properties, e.g. OBC_USER_ID for user_id.
         */
        const val TABLE_NAME = "DELETED_BOOKS"
        const val ID = "ID"
        const val OBC_USER_ID = "OBC_USER_ID"
        const val OBC_SHELVES_ID = "OBC_SHELVES_ID"
    }
}
