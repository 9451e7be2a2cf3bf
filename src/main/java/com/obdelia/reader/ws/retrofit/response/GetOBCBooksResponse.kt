/*
 * Server reply mapped by Gson that holds a list of books with a count, a single book, and the
 * shared error, status and message fields.
 */
package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName
import com.obdelia.reader.data.OBCBook

data class GetOBCBooksResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("books") val books: List<OBCBook>,
    @SerializedName("count") val count: Int,
    @SerializedName("book") val book: OBCBook,
    @SerializedName("msg") val msg: String
)
