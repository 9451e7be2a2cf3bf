/*
 * Models one book and moves it between an Android Bundle for instance state and a WorkManager Data
 * payload. onSaveInstanceState pairs with the Bundle constructor, and getDataBuilder pairs with
 * the Data constructor. Each pair shares key names, so renaming a key on one side needs the same
 * rename on the other. Null fields are written as 0 or 0.0, and the book's URLs are built from
 * shelves_id.
 */
package com.obdelia.reader.data

import android.os.Build
import android.os.Bundle
import androidx.work.Data
import com.obdelia.reader.utils.extensions.toMD5
import timber.log.Timber

class OBCBook(var shelves_id: Long = 0,
              var file_name: String = "",
              var title: String = "",
              var author: String = "",
              var has_image: Int = 0,
              var current_version: Int = 1) {
  var genre_id: Int? = 0
  var rating: Double? = 0.0
  var only_over18: Int? = 0
  /**
   * Neither the Bundle nor the Data form carries hashtags, so the list comes back empty after a
   * round trip.
   */
  val hashtags = ArrayList<Hashtag>()
  var local_list_position: Int? = 0
  var blurb: String? = ""
  var genre: String? = ""
  var rating_html: String? = ""

  /**
   * file_name, title and author use !!, so a Bundle lacking any of them throws
   * NullPointerException. Missing numeric keys fall back to the primary constructor's defaults.
   */
  constructor(savedInstanceState: Bundle) : this() {
    Timber.d("savedInstanceState")
    this.shelves_id = savedInstanceState.getLong("shelves_id", 0)
    this.file_name = savedInstanceState.getString("file_name")!!
    this.title = savedInstanceState.getString("title")!!
    this.author = savedInstanceState.getString("author")!!
    this.has_image = savedInstanceState.getInt("has_image", 0)
    this.current_version = savedInstanceState.getInt("current_version", 1)

    this.blurb = savedInstanceState.getString("blurb")
    // getInt and getDouble return their defaults when a key is absent, so genre_id, rating and
    // only_over18 are never null after this.
    this.genre_id = savedInstanceState.getInt("genre_id", 0)
    this.genre = savedInstanceState.getString("genre")
    this.rating = savedInstanceState.getDouble("rating", 0.0)
    this.rating_html = savedInstanceState.getString("rating_html")
    this.only_over18 = savedInstanceState.getInt("only_over18", 0)

  }

  /**
   * Mirrors the Bundle constructor, with the same three required strings.
   */
  constructor(inputData: Data) : this() {
    this.shelves_id = inputData.getLong("shelves_id", 0)
    this.file_name = inputData.getString("file_name")!!
    this.title = inputData.getString("title")!!
    this.author = inputData.getString("author")!!
    this.has_image = inputData.getInt("has_image", 0)
    this.current_version = inputData.getInt("current_version", 1)

    this.blurb = inputData.getString("blurb")
    this.genre_id = inputData.getInt("genre_id", 0)
    this.genre = inputData.getString("genre")
    this.rating = inputData.getDouble("rating", 0.0)
    this.rating_html = inputData.getString("rating_html")
    this.only_over18 = inputData.getInt("only_over18", 0)

  }

  /**
   * Returns the builder rather than built Data, so callers can add keys before build().
   */
  fun getDataBuilder() : Data.Builder {
    val data = Data.Builder()
    data.putLong("shelves_id", this.shelves_id)
    data.putString("file_name", this.file_name)
    data.putString("title", this.title)
    data.putString("author", this.author)
    data.putInt("has_image", this.has_image)
    data.putInt("current_version", this.current_version)

    data.putString("blurb", this.blurb)
    data.putInt("genre_id", this.genre_id ?: 0)
    data.putString("genre", this.genre)
    data.putDouble("rating", this.rating ?: 0.0)
    data.putString("rating_html", this.rating_html)
    data.putInt("only_over18", this.only_over18 ?: 0)
    return data
  }

  fun onSaveInstanceState(outState: Bundle) {
    outState.putLong("shelves_id", this.shelves_id)
    outState.putString("file_name", this.file_name)
    outState.putString("title", this.title)
    outState.putString("author", this.author)
    outState.putInt("has_image", this.has_image)
    outState.putInt("current_version", this.current_version)

    outState.putString("blurb", this.blurb)
    outState.putInt("genre_id", this.genre_id ?: 0)
    outState.putString("genre", this.genre)
    outState.putDouble("rating", this.rating ?: 0.0)
    outState.putString("rating_html", this.rating_html)
    outState.putInt("only_over18", this.only_over18 ?: 0)
  }

  /**
   * Only the exact value 1 counts as having a cover.
   */
  fun bookHasImageCover() : Boolean {
    return this.has_image == 1
  }

  fun isOnlyForOver18() : Boolean {
    return (this.only_over18 != null && this.only_over18 == 1)
  }

  /**
   * The hash input is plain concatenation, so user_id 5 and shelves_id 7 give K5E7Y before toMD5.
   * A null user_id becomes the text null in both the hash input and the query.
   */
  fun getBookFileUrl(user_id: Long?, user_key: String) : String {
    val user_skey = (("K" + user_id + "E" + this.shelves_id + "Y").toMD5())

    return "https://forums.library-host.example/ws/getFile?user_id=$user_id&shelves_id=$shelves_id&user_skey=$user_skey&user_key=$user_key"
  }

  fun getBookCoverUrl() : String {
    // On API level N or lower the cover address uses http, and on newer levels it uses https with
    // the same path.
    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
      return "http://library-host.example/book-covers/id$shelves_id.jpg"
    }

    return "https://library-host.example/book-covers/id$shelves_id.jpg"
  }

  fun print() {
    Timber.d("shelves_id: $shelves_id, file_name: $file_name, title: $title, author: $author, has_image: $has_image, " +
            "current_version: $current_version, blurb: $blurb, genre_id: $genre_id, genre: $genre, " +
            "rating: $rating, rating_html: $rating_html" + "only_over18: $only_over18")

    for(hashtag in hashtags) {
      hashtag.print()
    }
  }
}
