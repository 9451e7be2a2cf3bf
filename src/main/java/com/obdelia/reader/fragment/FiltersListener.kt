/*
 * Callback that receives the active filter count plus the sort, genre and hashtag filters, each
 * with a display form.
 */
package com.obdelia.reader.fragment

interface FiltersListener {
    fun applyFilters(
        filtersCount: Int,
        sortFilter: String,
        sortFilterForDisplay: String,
        genreFilter: String,
        genreFilterForDisplay: String,
        hashtagsFilter: String,
        hashtagsFilterForDisplay: String
    )
}
