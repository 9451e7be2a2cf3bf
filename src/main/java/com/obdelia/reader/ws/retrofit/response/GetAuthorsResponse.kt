/*
 * Server reply mapped by Gson that lists authors, along with the shared error, status and message
 * fields.
 */
package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName
import com.obdelia.reader.data.Author

data class GetAuthorsResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("authors") val authors: List<Author>,
    @SerializedName("msg") val msg: String
)
