/*
 * Carries one book's sync state: local and shelf ids, a pages string, a sync flag defaulting to 0,
 * and an optional set time.
 */
package com.obdelia.reader.ws.retrofit.response.data

import timber.log.Timber

data class SyncBook (
        var local_id: Long,
        var shelves_id: Long,
        var pages: String,
        var sync: Int = 0,
        var sync_set_dt: Long? = null,
        var bookmarks: SyncBookmarks = SyncBookmarks(),
        var highlights: SyncHighlights = SyncHighlights()
) {
    /**
     * Logs the scalar fields on one Timber debug line, then has the bookmark and highlight holders
     * log their own entries after it.
     */
    fun print() {
        Timber.d("SyncBook -> local_id: $local_id, shelves_id: $shelves_id, pages: $pages, sync: $sync, sync_set_dt: $sync_set_dt")
        bookmarks.print()
        highlights.print()
    }
}
