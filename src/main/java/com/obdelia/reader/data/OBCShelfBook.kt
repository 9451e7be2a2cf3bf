/*
 * Holds one shelf entry parsed by Gson, with SerializedName mapping snake_case keys, and turns its
 * shelf code and sort order into a display label.
 */
package com.obdelia.reader.data

import com.google.gson.annotations.SerializedName
import timber.log.Timber

class OBCShelfBook {
    @SerializedName("book_id")
    var bookId: Long = 0

    @SerializedName("has_image")
    var hasImage: Int = 0

    var rating: Int = 0

    var shelf: Int = 0

    @SerializedName("sort_order")
    var sortOrder: Int = 0

    var title: String = ""

    var author: String = ""

    /**
     * Shelf 1, 2 and 3 get a name and any other code gets none. The position is then appended, so
     * shelf 2 with rating 4 and sortOrder 3 gives 4 Star Shelf, Position: 3.
     */
    fun getShelfName() : String {
        var extra_info = ""
        if(this.shelf == 1) {
            extra_info = "Currently Reading"
        }else if(this.shelf == 2) {
            // Shelf 2 is named after the rating
            extra_info = "${this.rating} Star Shelf"
        } else if(this.shelf == 3) {
            extra_info = "To Read"
        }

        val pos: String = getPosition()
        if(pos.isNotEmpty()) {
            extra_info += ", $pos"
        }
        return extra_info
    }

    fun getPosition() : String {
        if(this.sortOrder > 0) {
            return "Position: ${this.sortOrder}"
        }
        return ""
    }

    fun print() {
        Timber.d("bookId: $bookId, title: $title, author: $author, hasImage: $hasImage, rating: $rating, shelf: $shelf, sortOrder: $sortOrder, rating: $rating")
    }
}
