/*
 * Basic server reply mapped by Gson: error flag, status code, message and an optional banned flag.
 */
package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName

data class GeneralResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("msg") val msg: String,
    @SerializedName("banned") val banned: Boolean?
)
