/*
 * Models one highlight record carried in sync responses, with a debug dump of its fields.
 */
package com.obdelia.reader.ws.retrofit.response.data

import timber.log.Timber

/**
 * server_pos is the only parameter without a default, so every construction must supply it; ids
 * and timestamps start null, text fields empty and total_progression 0.0.
 */
data class SyncHighlight (
    var local_id : Long? = null,
    var creation_dt : Long? = null,
    var style : String = "",
    var color : String = "",
    var href : String  = "",
    var type : String  = "",
    var title : String  = "",
    var location : String  = "",
    var total_progression : Double  = 0.0,
    var text : String  = "",
    var annotation : String  = "",
    var updated_dt : Long? = null,
    var server_pos : Int)
{
    fun print(){
        Timber.d("SyncBookmark -> local_id: $local_id, " +
                "creation_dt: $creation_dt, style: $style, color: $color, " +
                "href: $href, type: $type, title: $title, location: $location, " +
                "total_progression: $total_progression, text: $text, annotation: $annotation, " +
                "updated_dt: $updated_dt, server_pos: $server_pos")
    }
}
