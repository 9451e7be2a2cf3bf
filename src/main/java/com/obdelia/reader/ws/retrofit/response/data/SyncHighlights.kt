/*
 * Groups the highlight records of one sync exchange into six lists and logs them, heading by
 * heading, through each record's own print.
 */
package com.obdelia.reader.ws.retrofit.response.data

import timber.log.Timber

/**
 * Every list defaults to empty, so print on a fresh instance logs just the six headings.
 */
data class SyncHighlights (
    var inserted : ArrayList<SyncHighlight> = ArrayList(),
    var deleted : ArrayList<SyncHighlight> = ArrayList(),
    var updated : ArrayList<SyncHighlight> = ArrayList(),
    var insert : ArrayList<SyncHighlight> = ArrayList(),
    var delete : ArrayList<SyncHighlight> = ArrayList(),
    var update : ArrayList<SyncHighlight> = ArrayList()) {
    /**
     * Logs the lists in a fixed order, inserted through update, with each heading before its
     * records.
     */
    fun print(){
        Timber.d("SyncHighlights inserted")
        inserted.forEach { syncHighlight -> syncHighlight.print() }

        Timber.d("SyncHighlights deleted")
        deleted.forEach { syncHighlight -> syncHighlight.print() }

        Timber.d("SyncHighlights updated")
        updated.forEach { syncHighlight -> syncHighlight.print() }

        Timber.d("SyncHighlights insert")
        insert.forEach { syncHighlight -> syncHighlight.print() }

        Timber.d("SyncHighlights delete")
        delete.forEach { syncHighlight -> syncHighlight.print() }

        Timber.d("SyncHighlights update")
        update.forEach { syncHighlight -> syncHighlight.print() }
    }
}
