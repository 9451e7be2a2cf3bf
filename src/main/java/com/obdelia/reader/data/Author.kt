/*
 * An author's id and name, read from JSON by Gson.
 */
package com.obdelia.reader.data

import com.google.gson.annotations.SerializedName

data class Author(
    @SerializedName("author_id") val authorId: Long = 0,
    @SerializedName("author_name") val authorName: String = ""
)
