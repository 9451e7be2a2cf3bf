/*
 * Holds a user's profile as parsed by Gson, where each SerializedName maps a snake_case key to its
 * property. Fields absent from the JSON keep the defaults shown, and print writes every field to
 * the debug log.
 */
package com.obdelia.reader.data

import com.google.gson.annotations.SerializedName
import timber.log.Timber

class Profile {
    @SerializedName("favorite_book_id")
    var favoriteBookId: Long = 0

    @SerializedName("favorite_book")
    var favoriteBook: String = ""

    @SerializedName("favorite_author_id")
    var favoriteAuthorId: Long = 0

    @SerializedName("favorite_author")
    var favoriteAuthor: String = ""

    @SerializedName("reading_goal")
    var readingGoal: String = ""

    @SerializedName("reading_goal_year")
    var readingGoalYear: Int = 0

    @SerializedName("number_shelves_books")
    var numberShelvesBooks: Int = 0

    fun print() {
        Timber.d("favorite_book_id: $favoriteBookId, favorite_book: $favoriteBook, favorite_author_id, $favoriteAuthorId, favorite_author: $favoriteAuthor, reading_goal: $readingGoal, readingGoalYear: $readingGoalYear, numberShelvesBooks: $numberShelvesBooks")
    }
}
