/*
 * Holds a hashtag's display text and value and logs both via Timber.
 */
package com.obdelia.reader.data

import timber.log.Timber

class Hashtag(var hashtag_display: String = "",
              var hashtag: String = "") {

  fun print() {
    Timber.d("hashtag_display: $hashtag_display, hashtag: $hashtag")
  }
}
