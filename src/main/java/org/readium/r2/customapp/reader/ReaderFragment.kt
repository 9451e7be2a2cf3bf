/*
 * Takes the book id from its arguments, loads that book from the repository, opens its file with
 * the Readium Streamer, and adds a TextNavigatorView that starts at the saved progression. Each
 * position the navigator reports goes into an unbounded channel. One IO coroutine started in
 * onCreate saves those positions in order. Closing the channel in onDestroy ends that loop once
 * the queued positions are saved. If the file fails to open, the fragment logs the error, shows a
 * toast and finishes the activity.
 */
package org.readium.r2.customapp.reader

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.obdelia.reader.R
import com.obdelia.reader.databinding.FragmentReaderBinding
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.readium.r2.customapp.bookshelf.BookRepository
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.navigator.TextNavigatorView
import org.readium.r2.shared.extensions.mediaType
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.streamer.Streamer
import timber.log.Timber

/**
 * Opens the book's file with the Streamer, shows it in the navigator at the saved position, and saves
 * each new position with [BookRepository.saveProgression].
 */
class ReaderFragment : Fragment(), TextNavigatorView.Listener {

    private lateinit var binding: FragmentReaderBinding
    private lateinit var bookRepository: BookRepository
    private var bookId: Long = 0
    // Positions are saved one after another, in the order they are shown.
    private val locators = Channel<Locator>(Channel.UNLIMITED)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws unless the fragment has arguments, which newInstance supplies.
        bookId = requireArguments().getLong("bookId")
        bookRepository = BookRepository(BookDatabase.getDatabase(requireContext()).booksDao(), requireContext())

        // Not tied to the fragment, so the positions still queued are saved after the reader closes.
        CoroutineScope(Dispatchers.IO).launch {
            for (locator in locators) bookRepository.saveProgression(locator, bookId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReaderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // If no book has this id, the coroutine stops and the container stays empty, with no
            // message shown.
            val book = bookRepository.get(bookId) ?: return@launch
            val file = File(book.href)
            val publication = Streamer(requireContext()).open(FileAsset(file, file.mediaType()), allowUserInteraction = false)
                .getOrElse {
                    Timber.d(it)
                    Toast.makeText(requireContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show()
                    activity?.finish()
                    return@launch
                }
            // A book with no saved progression gives a null locator to the navigator.
            val locator = book.progression?.let { Locator.fromJSON(JSONObject(it)) }
            binding.fragmentReaderContainer.addView(TextNavigatorView(requireContext(), publication, locator, this@ReaderFragment))
        }
    }

    override fun onLocationChanged(locator: Locator) {
        // On an unlimited channel trySend never suspends; once onDestroy has closed the channel,
        // the send fails and the position is dropped.
        locators.trySend(locator)
    }

    override fun onDestroy() {
        locators.close()
        super.onDestroy()
    }

    companion object {
        /**
         * The id travels in the arguments bundle, which the system restores when it recreates the
         * fragment, so onCreate can read it back.
         */
        fun newInstance(bookId: Long) = ReaderFragment().apply {
            arguments = Bundle().apply { putLong("bookId", bookId) }
        }
    }
}
