package com.obdelia.reader.ws.retrofit.response

import com.google.gson.annotations.SerializedName

/**
 * The hashtags are plain strings, unlike the hashtag objects inside a book.
 */
data class SearchResponse(
    @SerializedName("error") val error: Boolean,
    @SerializedName("status") val status: Int,
    @SerializedName("hashtags") val hashtags: List<String>?,
    @SerializedName("msg") val msg: String
)
