/*
 * Groups bookmarks for syncing into four lists: inserted, deleted, insert and delete. Each list
 * defaults to a new empty ArrayList, so no two instances share a list unless one is passed in.
 */
package com.obdelia.reader.ws.retrofit.response.data

import java.util.ArrayList

import timber.log.Timber

data class SyncBookmarks (
        var inserted: ArrayList<SyncBookmark> = ArrayList(),
        var deleted: ArrayList<SyncBookmark> = ArrayList(),
        var insert: ArrayList<SyncBookmark> = ArrayList(),
        var delete: ArrayList<SyncBookmark> = ArrayList()
) {
    /**
     * Logs each list's header before its bookmarks. A header still prints when its list is empty.
     */
    fun print() {
        Timber.d("SyncBookmarks inserted")
        inserted.forEach {bookmark -> bookmark.print()}
        Timber.d("SyncBookmarks deleted")
        deleted.forEach {bookmark -> bookmark.print()}
        Timber.d("SyncBookmarks insert")
        insert.forEach {bookmark -> bookmark.print()}
        Timber.d("SyncBookmarks delete")
        delete.forEach {bookmark -> bookmark.print()}
    }
}
