/*
 * Server reply mapped by Gson, holding the error flag, status and message, plus the user's id and
 * birthday. The key and the ask-if-author value are nullable, so they can be absent.
 */
package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName

data class GeneralPlusInfoResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("msg") val msg: String,

    @SerializedName("user_birthday") val user_birthday: String,

    @SerializedName("user_id") val userId: String,
    @SerializedName("ask_if_author") val ask_if_author: Int?,
    @SerializedName("user_key") val userKey: String?,
)
