/*
 * Shows each Book in a RecyclerView list and sends taps, long presses and new-version download
 * taps back to the three callbacks given to the constructor. ListAdapter uses BookListDiff to work
 * out which rows changed when a new list is submitted, and onBindViewHolder fills each recycled
 * ViewHolder from the current item. Binding resets the per-row state, such as the download button
 * and any pending cover load, before applying the new book. Covers are read from a PNG named by
 * the book id, and missing covers get one delayed retry.
 */
package org.readium.r2.customapp.bookshelf

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.obdelia.reader.OBCApp
import com.obdelia.reader.R
import com.obdelia.reader.databinding.ItemRecycleBookBinding
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.io.File

import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.utils.singleClick

import timber.log.Timber

/**
 * The adapter used to provide a view for any representation of a [Book] object.
 */
class BookshelfAdapter(
    val onBookClick: (Book) -> Unit,
    private val onBookLongClick: (Book) -> Unit,
    private val onBookClickDownloadNewVersion: (Book) -> Unit,
    private val context: Context
) : ListAdapter<Book, BookshelfAdapter.ViewHolder>(BookListDiff()) {

    /**
     * Create a new [ViewHolder] object containing the view used to present an item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return ViewHolder(
            ItemRecycleBookBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    /**
     * Update the content of the view hold provided information about which item to show.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // getItem reads from the list most recently submitted to the ListAdapter, so the position
        // always refers to that list.
        viewHolder.bind(getItem(position))
    }

    /**
     * It is inner so that bind can reach the adapter's callbacks and context.
     */
    inner class ViewHolder(private val binding: ItemRecycleBookBinding) : RecyclerView.ViewHolder(binding.root) {

        @SuppressLint("SetTextI18n")
        fun bind(book: Book) {
            binding.book = book

            binding.root.singleClick { onBookClick(book) }
            binding.root.setOnLongClickListener {

                onBookLongClick(book);
                // Returning true marks the long press as consumed, so Android does not also
                // deliver a normal click for it.
                true
            }

            // Holders are reused, so the button is hidden first; otherwise a previous book's
            // visible button would stay on a row whose book has no new version.
            binding.textviewDownloadNewVersion.visibility = View.GONE;
            if (book.new_version != null) {
                binding.textviewDownloadNewVersion.visibility = View.VISIBLE;

                binding.textviewDownloadNewVersion.setOnClickListener {

                    onBookClickDownloadNewVersion(book);
                }
            }

            // Cancels any cover load still pending from this holder's previous book, so it cannot
            // finish later over the new book's cover.
            Picasso.with(context).cancelRequest(binding.bookshelfCoverImage);
            // The tag records which book this view now shows; the delayed retry below checks it
            // before loading.
            binding.bookshelfCoverImage.tag = book.id.toString()

            // The cover path is built from R2DIRECTORY and a covers folder beside it, e.g. book id
            // 17 gives a file named 17.png.
            val imgFile = File(OBCApp.R2DIRECTORY + "../covers/" + book.id + ".png");
            if (imgFile.exists()) {
                Timber.d("loadImage "+ book.id+" exists");

                // NO_CACHE skips Picasso's memory cache, so a cover file replaced on disk is read
                // again on the next bind instead of showing a stale bitmap.
                Picasso.
                    with(context).
                    load(imgFile).
                    memoryPolicy(MemoryPolicy.NO_CACHE).
                    placeholder(R.drawable.white).
                    into(binding.bookshelfCoverImage);
            } else {
                Timber.d("loadImage "+ book.id+" !exists");

                binding.bookshelfCoverImage.setImageResource(R.drawable.cover_not_available)

                if (book.shelves_id?:0L > 0) {
                    // After 3000 ms on the main thread the file is checked once more, and it is
                    // loaded only if it now exists and the view's tag still holds this book's id;
                    // if the holder was rebound to another book in the meantime, nothing is
                    // loaded.
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        //kitap cover download suresi anlik geciktirildi
                        if (imgFile.exists() && binding.bookshelfCoverImage.tag == book.id.toString()) {
                            Picasso.
                                with(context).
                                load(imgFile).
                                memoryPolicy(MemoryPolicy.NO_CACHE).
                                placeholder(R.drawable.cover_not_available).
                                into(binding.bookshelfCoverImage)
                        }
                    }, 3000)
                }

            }
        }
    }

    /**
     * Lets DiffUtil decide whether two items are the same and whether their contents changed.
     */
    private class BookListDiff : DiffUtil.ItemCallback<Book>() {

        /**
         * Rows are matched by id alone, so a book whose id is kept but whose other fields change
         * is treated as the same row that needs rebinding.
         */
        override fun areItemsTheSame(oldItem: Book, newItem: Book): Boolean =
            oldItem.id == newItem.id


        /**
         * Only these six fields count; a change in any other field of Book does not cause DiffUtil
         * to rebind the row.
         */
        override fun areContentsTheSame(oldItem: Book, newItem: Book): Boolean {
            return oldItem.title == newItem.title
                    && oldItem.href == newItem.href
                    && oldItem.author == newItem.author
                    && oldItem.identifier == newItem.identifier
                    && oldItem.progression == newItem.progression
                    && oldItem.new_version == newItem.new_version
        }
    }
}
