/*
 * Describes one bookmark in a sync exchange. Every field except server_pos has a default, so
 * server_pos must always be passed when building one.
 */
package com.obdelia.reader.ws.retrofit.response.data

import timber.log.Timber

data class SyncBookmark (
        var local_id: Long? = null,
        var creation_dt: Long? = null,
        var href: String = "",
        var type: String = "",
        var title: String = "",
        var location: String = "",
        var server_pos: Int
) {
    /**
     * Writes every field, nulls included, to one Timber debug line.
     */
    fun print() {
        Timber.d("SyncBookmark -> local_id: $local_id, creation_dt: $creation_dt, href: $href, type: $type, title: $title, location: $location, server_pos: $server_pos")
    }
}
