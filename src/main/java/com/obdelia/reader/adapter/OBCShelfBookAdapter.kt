/*
 * Shows shelf books in a RecyclerView by inflating one data-bound item layout per row and giving
 * each row its book through the binding. ListAdapter compares each submitted list with the
 * previous one using BookListDiff, so rows are matched by bookId and rebound only when a compared
 * property differs. A tap on a row is passed through singleClick to the onBookClick callback that
 * the caller supplies.
 */
package com.obdelia.reader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obdelia.reader.R
import com.obdelia.reader.data.OBCShelfBook
import com.obdelia.reader.databinding.ItemRecycleObcShelfBookBinding
import org.readium.r2.customapp.utils.singleClick

class OBCShelfBookAdapter (
    private val onBookClick: (book: OBCShelfBook) -> Unit,
    private val context: Context
) : ListAdapter<OBCShelfBook, OBCShelfBookAdapter.ViewHolder>(
    BookListDiff()
) {




    //    ====================   Overrided functions          ===================
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Passing false leaves RecyclerView to attach the row itself, while parent still lets the
        // root's layout params be resolved.
        val binding: ItemRecycleObcShelfBookBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_recycle_obc_shelf_book,
            parent,
            false
        )

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val item = getItem(position)
        viewHolder.bind(item)
    }



    //    ====================   Class                 ===================
    inner class ViewHolder(
        private val binding: ItemRecycleObcShelfBookBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(book: OBCShelfBook) {

            binding.book = book

            // The listener is set again on every bind, so a recycled holder reports the book it
            // shows now rather than the one it showed before.
            binding.root.singleClick {
                onBookClick(book)
            }

        }
    }

    private class BookListDiff : DiffUtil.ItemCallback<OBCShelfBook>() {
        override fun areItemsTheSame(
            oldItem: OBCShelfBook,
            newItem: OBCShelfBook
        ): Boolean {
            // Identity rests on bookId alone, so a book that keeps its id but gets a new title
            // counts as the same item with changed contents.
            return oldItem.bookId == newItem.bookId
        }

        override fun areContentsTheSame(
            oldItem: OBCShelfBook,
            newItem: OBCShelfBook
        ): Boolean {
            // Only these properties decide whether a row is rebound, so a change in any property
            // not compared here leaves the row showing stale data.
            return oldItem.bookId == newItem.bookId
                    && oldItem.title == newItem.title
                    && oldItem.author == newItem.author
                    && oldItem.hasImage == newItem.hasImage
                    && oldItem.rating == newItem.rating
                    && oldItem.shelf == newItem.shelf
                    && oldItem.sortOrder == newItem.sortOrder
                    && oldItem.rating == newItem.rating
        }

    }
}
