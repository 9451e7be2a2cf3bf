/*
 * Server reply mapped by Gson that lists shelf books, along with the shared error, status and
 * message fields.
 */
package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName
import com.obdelia.reader.data.OBCShelfBook

data class GetOBCShelfBooksResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("books") val books: List<OBCShelfBook>,
    @SerializedName("msg") val msg: String
)
