/*
 * Shows a bottom sheet where the user picks a sort order, a genre and a list of hashtags, and
 * hands the result to a FiltersListener. The choices live in public string fields, in key and
 * display pairs. onCreateView builds each section from the current field values, so earlier
 * choices come back selected, and the widget listeners write new choices back into those fields.
 * The Filter button runs applyFilters, which counts the active filters and passes every field to
 * the listener before the sheet is dismissed. onStart sizes the sheet once the dialog exists.
 */
package com.obdelia.reader.bottomSheets

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obdelia.reader.R
import com.obdelia.reader.adapter.HashtagAutoCompleteAdapter
import com.obdelia.reader.data.aux.KeyValueItem
import com.obdelia.reader.fragment.FiltersListener

import timber.log.Timber

class FiltersBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG: String = "FiltersBottomSheet"
    }

    /**
     * Row layout used by both spinners and by the hashtag suggestion dropdown.
     */
    var spinnerLayoutR: Int = R.layout.my_simple_spinner_dropdown_item

    private lateinit var spinnerSort: Spinner
    /**
     * An empty key means the default title order; the display text has the form "Sort by Rating".
     */
    var sortFilter: String = ""
    var sortFilterForDisplay: String = ""

    private lateinit var spinnerGenre: Spinner
    /**
     * An empty key means no genre restriction.
     */
    var genreFilter: String = ""
    var genreFilterForDisplay: String = ""

    private lateinit var viewHashtags: View
    /**
     * Tags are stored lowercase and joined by single spaces, while the display keeps the typed
     * case, adds "#" and joins with ", ". Adding "SciFi" and then "space" gives "scifi space" and
     * "#SciFi, #space".
     */
    var hashtagsFilter: String = ""
    var hashtagsFilterForDisplay: String = ""

    var filtersCount: Int = 0

    /**
     * This must be set before the Filter button is tapped, or applyFilters throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: FiltersListener

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_filters, container, false)

        Timber.e("onCreateView")

        view.findViewById<ImageView>(R.id.img_close).setOnClickListener { this.dismiss() }

        // This has to run before the three set calls below, because each of them reads
        // spinnerLayoutR when it builds its adapter.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            spinnerLayoutR = R.layout.my_simple_spinner_dropdown_item_dark
        }

        setSort(view)
        setGenre(view)
        setHashtags(view)

        // Clearing resets only the widgets and fields; the listener hears nothing until Filter is
        // tapped.
        view.findViewById<Button>(R.id.button_clear).setOnClickListener {
            clearSort()
            clearGenre()
            clearHashtags()
        }

        view.findViewById<Button>(R.id.button_filter).setOnClickListener {
            applyFilters()
            this.dismiss()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        (dialog as BottomSheetDialog).behavior.peekHeight = getBottomSheetDialogDefaultHeight()
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams?.height =
            ViewGroup.LayoutParams.MATCH_PARENT
    }

    // 90% of the screen height
    private fun getBottomSheetDialogDefaultHeight(): Int {
        val displayMetrics = DisplayMetrics()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Both branches cast the context to Activity. If the context is null, heightPixels
            // stays 0 and so does the peek height.
            context?.let { (context as Activity?)?.display }?.getRealMetrics(displayMetrics);
        } else {
            context?.let { (context as Activity?)?.windowManager }
                ?.defaultDisplay?.getMetrics(displayMetrics)
        }
        // Multiplying before dividing keeps integer precision, so 2400 gives 2400 * 90 / 100 =
        // 2160.
        return (displayMetrics.heightPixels * 90 / 100)
    }

    private fun setSort(view: View) {
        val filterSortData = ArrayList<KeyValueItem>()
        filterSortData.add(KeyValueItem("", "Title"))
        filterSortData.add(KeyValueItem("rating", "Rating"))
        val adapterSort = ArrayAdapter(view.context, spinnerLayoutR, filterSortData)

        spinnerSort = view.findViewById<Spinner>(R.id.spinnerSort)
        spinnerSort.adapter = adapterSort
        // getKeyPosition maps the stored key back to a list index, which restores the earlier sort
        // choice when the view is rebuilt.
        spinnerSort.setSelection(KeyValueItem.getKeyPosition(filterSortData, sortFilter))
        spinnerSort.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                val item = filterSortData[position]
                sortFilter = item.key
                sortFilterForDisplay = "Sort by " + item.value
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun clearSort() {
        spinnerSort.setSelection(0)
        sortFilter = ""
        // When the key is empty, applyFilters sends an empty sort display, so this text is not
        // passed on.
        sortFilterForDisplay = "Title"
    }

    private fun setGenre(view: View) {
        val filterGenreData = ArrayList<KeyValueItem>()
        // The keys are opaque strings passed straight to the listener; the empty first key stands
        // for no genre filter.
        filterGenreData.add(KeyValueItem("", "View all genres"))
        filterGenreData.add(KeyValueItem("24", "Non-Fiction"))
        filterGenreData.add(KeyValueItem("22", "Crime/Thrillers/Mystery/Horror"))
        filterGenreData.add(KeyValueItem("21", "Sci-Fi/Fantasy"))
        filterGenreData.add(KeyValueItem("44", "Romance/Erotic"))
        filterGenreData.add(KeyValueItem("63", "Historical Fiction"))
        filterGenreData.add(KeyValueItem("64", "Drama and Poetry"))
        filterGenreData.add(KeyValueItem("97", "Graphic Novels and Comics"))
        filterGenreData.add(KeyValueItem("53", "Young Adult (13+ years)"))
        filterGenreData.add(KeyValueItem("60", "Children's Books"))
        filterGenreData.add(KeyValueItem("2", "Other Fiction"))
        filterGenreData.add(KeyValueItem("botm", "Books Of The Month"))
        filterGenreData.add(KeyValueItem("unknown", "Books With Unknown Genre"))
        val adapterGenre = ArrayAdapter(view.context, spinnerLayoutR, filterGenreData)

        spinnerGenre = view.findViewById<Spinner>(R.id.spinner_genre)
        spinnerGenre.adapter = adapterGenre
        // This restores the earlier genre choice in the same way as the sort spinner.
        spinnerGenre.setSelection(KeyValueItem.getKeyPosition(filterGenreData, genreFilter))
        spinnerGenre.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                val item: KeyValueItem = filterGenreData[position]
                genreFilter = item.key
                genreFilterForDisplay = item.value
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun clearGenre() {
        spinnerGenre.setSelection(0)
        // Unlike the sort display, the genre display is sent to the listener even when the key is
        // empty.
        genreFilter = ""
        genreFilterForDisplay = "View all genres"
    }

    private fun setHashtags(view: View) {
        val textviewHashtags = view.findViewById<TextView>(R.id.textviewHashtags)
        val imgClearHashtags = view.findViewById<ImageView>(R.id.imgClearHashtags)
        val autoCompleteTextView = view.findViewById<AutoCompleteTextView>(R.id.autoCompleteTVHashtags)
        val buttonAddHashtag = view.findViewById<Button>(R.id.buttonAddHashtag)

        viewHashtags = view.findViewById(R.id.viewHashtags)

        // The tag row is hidden by default and shown only if tags were kept from an earlier
        // showing.
        viewHashtags.visibility = View.GONE
        if (hashtagsFilter.isNotEmpty()) {
            textviewHashtags.text = hashtagsFilterForDisplay
            viewHashtags.visibility = View.VISIBLE
        }

        autoCompleteTextView.setAdapter(
            HashtagAutoCompleteAdapter(view.context, spinnerLayoutR)
        )
        // With a threshold of 1, suggestions appear after the first typed character.
        autoCompleteTextView.threshold = 1
        autoCompleteTextView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, _, position, _ ->
                val selectedValue = parent.adapter.getItem(position) as String
                autoCompleteTextView.setText(selectedValue)
                hideKeyboard(autoCompleteTextView)
            }

        buttonAddHashtag.setOnClickListener {
            hideKeyboard(autoCompleteTextView)

            // Hashtags keep only Latin letters
            val value = autoCompleteTextView.text.toString().replace("[^A-Za-z]".toRegex(), "")
            if (value.isNotEmpty()) {
                // The separators go only between tags, so the stored string has no leading or
                // doubled spaces.
                if (hashtagsFilter.isNotEmpty()) {
                    hashtagsFilter += " "
                    hashtagsFilterForDisplay += ", "
                }
                // Duplicates are not checked: adding the same tag twice stores it twice, and
                // applyFilters counts it twice.
                hashtagsFilter += value.lowercase()
                hashtagsFilterForDisplay += "#$value"
                Timber.d("hashtagsFilter: $hashtagsFilter")
                textviewHashtags.text = hashtagsFilterForDisplay
                autoCompleteTextView.setText("")
                viewHashtags.visibility = View.VISIBLE
            }
        }

        // This clears the tags only and leaves sort and genre as they are.
        imgClearHashtags.setOnClickListener { clearHashtags() }
    }

    /**
     * This depends on viewHashtags, which is set in setHashtags, so calling it before onCreateView
     * throws.
     */
    fun clearHashtags() {
        hashtagsFilter = ""
        hashtagsFilterForDisplay = ""
        viewHashtags.visibility = View.GONE
    }

    fun hideKeyboard(view: View) {
        val mgr = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        mgr?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun applyFilters() {
        // The count is rebuilt from scratch on each call, so repeated taps do not add up.
        filtersCount = 0

        // A sort counts as a filter only when it is not the default.
        val sortDisplay = if (sortFilter.isNotEmpty()) {
            filtersCount++
            sortFilterForDisplay
        } else {
            ""
        }

        if (genreFilter.isNotEmpty()) {
            filtersCount++
        }
        if (hashtagsFilter.isNotEmpty()) {
            // Each tag counts once, so "scifi space" adds 2. Tags are non-empty and single-spaced,
            // so the split yields no empty parts.
            filtersCount += hashtagsFilter.split(" ").toTypedArray().size
        }

        listener.applyFilters(
            filtersCount, sortFilter, sortDisplay, genreFilter, genreFilterForDisplay,
            hashtagsFilter, hashtagsFilterForDisplay
        )
    }
}
