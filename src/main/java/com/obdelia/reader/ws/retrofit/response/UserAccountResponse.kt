/*
 * Holds an account reply whose JSON keys error, status, user, msg and code Gson fills through the
 * @SerializedName annotations.
 */
package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName
import com.obdelia.reader.data.User

data class UserAccountResponse(
        @SerializedName("error") val error: Boolean,
        @SerializedName("status") val status: Int,
        @SerializedName("user") val user: User,
        @SerializedName("msg") val msg: String,
        @SerializedName("code") val code: Int
)
