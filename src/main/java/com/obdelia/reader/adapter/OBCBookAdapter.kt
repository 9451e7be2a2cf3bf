/*
 * Feeds a RecyclerView with OBCBook rows that show a cover, book details and a star rating, with
 * ListAdapter diffing each new list through BookListDiff. Each bind wires the View more text to
 * onBookClickViewMore and the download icon to onBookClick. It also loads the cover with Picasso
 * or shows a fallback drawable, then rebuilds the stars from rating. onBindViewHolder writes the
 * row's position into the book before binding it.
 */
package com.obdelia.reader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obdelia.reader.R
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.databinding.ItemRecycleObcBookBinding
import com.squareup.picasso.Picasso

class OBCBookAdapter(private val onBookClick: (OBCBook) -> Unit, private val onBookClickViewMore: (OBCBook) -> Unit, private val context: Context):
    ListAdapter<OBCBook, OBCBookAdapter.ViewHolder>(BookListDiff()) {

    inner class ViewHolder(private val binding: ItemRecycleObcBookBinding):
            RecyclerView.ViewHolder(binding.root) {
        fun bind(book: OBCBook) {
            binding.book = book
            binding.textviewViewMore.setOnClickListener {
                onBookClickViewMore(book)
            }
            binding.imgDownload.setOnClickListener {
                onBookClick(book)
            }
            // Cancelling first stops a load still pending for the book this recycled row showed
            // before from landing on the new one.
            Picasso.with(context).cancelRequest(binding.coverImage)
            if (book.bookHasImageCover()) {
                Picasso.with(context).load(book.getBookCoverUrl())
                    .placeholder(R.drawable.cover_not_available)
                    .into(binding.coverImage)
            }
            else {
                binding.coverImage.setImageResource ( R.drawable.cover_not_available)
            }

            var rating = book.rating
            // if null convert to 0
            if (rating == null) {
                rating = 0.0
            }

            // remove all views of the frame
            binding.viewRatingStars.removeAllViews()

            // Create and add the image views to the frame
            var stars = 0
            var value: Int
            // Five passes run with value 1 to 5: a filled star when rating reaches value,
            // otherwise an outlined star as long as rating is at least 1, else nothing. A rating
            // of 3.5 gives three filled and two outlined stars; any rating under 1, including a
            // null one, shows no stars.
            do {
                value = stars + 1
                if (rating!! >= value.toDouble()) {
                    val imgView = ImageView(context)
                    // Each star is 16 by 20 dp converted to pixels, so on a density of 2.0 it is
                    // 32 by 40 pixels.
                    imgView.layoutParams = LinearLayout.LayoutParams(
                        (16 * factor).toInt(),
                        (20 * factor).toInt()
                    )
                    imgView.setImageResource(R.drawable.twotone_star_24)
                    imgView.scaleType = ImageView.ScaleType.FIT_CENTER
                    binding.viewRatingStars.addView(imgView)
                } else if (rating!! >= 1.0) {
                    val imgView = ImageView(context)
                    imgView.layoutParams = LinearLayout.LayoutParams(
                        (16 * factor).toInt(),
                        (20 * factor).toInt()
                    )
                    imgView.setImageResource(R.drawable.twotone_star_border_24)
                    imgView.scaleType = ImageView.ScaleType.FIT_CENTER
                    binding.viewRatingStars.addView(imgView)
                }
                stars = value
            } while (stars <= 4)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding: ItemRecycleObcBookBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_recycle_obc_book, parent,false)

        return ViewHolder(binding)
    }

    /**
     * Screen density, read once when the adapter is built.
     */
    val factor: Float = context.resources.displayMetrics.density

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val book = getItem(position)
        // The position is stored on the item itself, so it holds where the book sat at its last
        // bind.
        book.local_list_position = position
        viewHolder.bind(book)
    }

    private class BookListDiff: DiffUtil.ItemCallback<OBCBook>() {

        /**
         * Rows are matched by shelves_id. The contents check includes rating; the cover address
         * follows from shelves_id and has_image.
         */
        override fun areItemsTheSame(oldItem: OBCBook, newItem: OBCBook): Boolean = oldItem.shelves_id == newItem.shelves_id

        /**
         * A change in any field not compared here does not count as a content change, so such a
         * row is not rebound.
         */
        override fun areContentsTheSame(oldItem: OBCBook, newItem: OBCBook): Boolean =
            oldItem.shelves_id == newItem.shelves_id &&
                    oldItem.file_name == newItem.file_name &&
                    oldItem.title == newItem.title &&
                    oldItem.author == newItem.author &&
                    oldItem.has_image == newItem.has_image &&
                    oldItem.rating == newItem.rating
    }


}
