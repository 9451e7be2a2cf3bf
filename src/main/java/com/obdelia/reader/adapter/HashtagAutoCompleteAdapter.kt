/*
 * Supplies hashtag suggestions to an auto-complete field by querying the web service as the user
 * types. The Filter runs searchHashtags on its worker thread, then publishResults swaps the result
 * into the hashtags list on the UI thread. getCount, getItem and getView all read that list rather
 * than the ArrayAdapter's own storage.
 */
package com.obdelia.reader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import android.widget.Filter
import android.widget.Filterable
import com.obdelia.reader.ws.retrofit.WS
import com.obdelia.reader.ws.retrofit.response.SearchResponse
import java.util.Locale
import retrofit2.Call
import retrofit2.Response
import timber.log.Timber

class HashtagAutoCompleteAdapter (context: Context, private val layoutResource: Int): ArrayAdapter<String>(context, layoutResource), Filterable {

    private var hashtags = ArrayList<String>()

    override fun getCount(): Int = hashtags.size

    override fun getItem(position: Int): String= hashtags[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call and convertView is ignored; layoutResource must hold
        // a CheckedTextView with id android.R.id.text1.
        val view = LayoutInflater.from(context).inflate(layoutResource, parent, false)
        val textView = view.findViewById<CheckedTextView>(android.R.id.text1)
        textView.text = hashtags.get(position)
        return view
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults =
                    FilterResults()
                // A null query skips the search and leaves the results at count 0.
                if (charSequence != null) {
                    val hashtags = searchHashtags(charSequence.toString())
                    filterResults.values = hashtags
                    filterResults.count = hashtags.size
                }
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
                // On zero results the previous hashtags stay in place and the adapter is only
                // invalidated.
                if (filterResults.count > 0) {
                    hashtags = filterResults.values as ArrayList<String>
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    private fun searchHashtags(search: String) :ArrayList<String> {
        val result = ArrayList<String>()
        Timber.d("searchHashtags ${search}.")
        val ws = WS.create(context)
        // The query is lowercased with Locale.ROOT and trimmed, so "  Poetry " is sent as
        // "poetry"; execute blocks until the reply arrives, which works here because
        // performFiltering runs off the UI thread.
        val call: Call<SearchResponse> = ws.searchHashtags(search.lowercase(Locale.ROOT).trim(), 5)
        val response: Response<SearchResponse> = call.execute()

        if (response.isSuccessful) {
            Timber.d("searchHashtags call success")

            val body = response.body()
            Timber.d("${body.toString()}")
            // A failed HTTP status, a body flagged with error, or a null body all leave the
            // returned list empty.
            if (body != null && body.error) {
                Timber.e(body.msg)
            } else {
                val hashtags = body?.hashtags
                hashtags?.let { result.addAll(it) }

                Timber.d("${result.toString()}")
            }

        } else {
            Timber.d("downloadBooksList call error")
        }

        return result
    }
}
