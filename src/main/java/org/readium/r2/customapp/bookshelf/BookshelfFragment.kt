package org.readium.r2.customapp.bookshelf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdelia.reader.databinding.FragmentBookshelfBinding
import com.obdelia.reader.session.Session
import org.readium.r2.customapp.db.BookDatabase

/**
 * The bookshelf: the user's downloaded books. It is BooksActivity's start destination.
 */
class BookshelfFragment : Fragment() {

    private lateinit var binding: FragmentBookshelfBinding
    private lateinit var bookRepository: BookRepository
    private lateinit var bookshelfAdapter: BookshelfAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentBookshelfBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val session = Session.getInstance(context)
        bookRepository = BookRepository(BookDatabase.getDatabase(requireContext()).booksDao(), requireContext())

        bookshelfAdapter = BookshelfAdapter({ }, { }, { }, requireContext())

        binding.bookshelfBookList.apply {
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.VERTICAL, false)
            adapter = bookshelfAdapter
        }

        binding.bookshelfProgressBar.visibility = View.VISIBLE
        bookRepository.books(session.userId).observe(viewLifecycleOwner) {
            binding.bookshelfProgressBar.visibility = View.GONE
            bookshelfAdapter.submitList(it)
        }
    }
}
