package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.ws.retrofit.response.data.SyncBook

/**
 * The two version lists carry books by shelves_id; books_sync has one entry per book sent.
 */
data class SyncAndGetUpdatesFromServerResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("msg") val msg: String,
    @SerializedName("books_missing_version") val books_missing_version: List<OBCBook>,
    @SerializedName("books_with_new_version_available") val books_with_new_version_available: List<OBCBook>,
    @SerializedName("books_sync") val books_sync: List<SyncBook>
)
