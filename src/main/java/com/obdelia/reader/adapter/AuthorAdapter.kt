/*
 * Feeds a RecyclerView with Author rows, each inflated through data binding, while ListAdapter
 * diffs each new list with AuthorListDiff and updates only the rows that changed. Binding a row
 * sets its author variable and routes a click on the whole row to onAuthorClick.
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
import com.obdelia.reader.data.Author
import com.obdelia.reader.databinding.ItemRecycleAuthorBinding
import org.readium.r2.customapp.utils.singleClick

class AuthorAdapter(val onAuthorClick: (Author) -> Unit, private val context: Context):
    ListAdapter<Author, AuthorAdapter.ViewHolder>(AuthorListDiff()) {

    inner class ViewHolder(private val binding: ItemRecycleAuthorBinding):
            RecyclerView.ViewHolder(binding.root) {
        fun bind(author: Author) {
            binding.author = author
            // The listener is set again on every bind, so a recycled row reports the author it
            // currently shows rather than an earlier one.
            binding.root.singleClick { onAuthorClick(author) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // This type holds only while item_recycle_author generates ItemRecycleAuthorBinding.
        val binding: ItemRecycleAuthorBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            R.layout.item_recycle_author, parent,false)

        return ViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val author = getItem(position)
        viewHolder.bind(author)
    }

    private class AuthorListDiff: DiffUtil.ItemCallback<Author>() {

        override fun areItemsTheSame(oldItem: Author, newItem: Author): Boolean = oldItem.authorId == newItem.authorId

        /**
         * An author whose name changes but whose authorId stays the same is rebound in place
         * instead of being removed and reinserted.
         */
        override fun areContentsTheSame(oldItem: Author, newItem: Author): Boolean =
            oldItem.authorId == newItem.authorId && oldItem.authorName == newItem.authorName
    }
}
