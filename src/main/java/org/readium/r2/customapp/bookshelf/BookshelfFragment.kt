/*
 * Lists the signed-in user's books from the local database in a one-column grid and lets the user
 * open, delete, update or import them. onViewCreated wires everything: BookRepository's LiveData
 * of the user's books feeds the adapter, whose three callbacks open the reader, confirm and run a
 * delete, or enqueue a new-version download. While the fragment is resumed, a receiver listens for
 * the workers' books-updated broadcast and makes that LiveData query again. Imports go through the
 * system document picker, then copy, parse and insert on an IO coroutine before any failure is
 * reported on the UI thread.
 */
package org.readium.r2.customapp.bookshelf

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.obdelia.reader.OBCApp
import com.obdelia.reader.R
import com.obdelia.reader.activity.BooksActivity
import com.obdelia.reader.databinding.FragmentBookshelfBinding
import com.obdelia.reader.services.DownloadAllUserBooksWorker
import com.obdelia.reader.services.DownloadBookNewVersionWorker
import com.obdelia.reader.session.Session
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.reader.ReaderActivity
import org.readium.r2.shared.extensions.mediaType
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.streamer.Streamer
import timber.log.Timber

/**
 * The bookshelf: the user's downloaded books. It is BooksActivity's start destination.
 */
class BookshelfFragment : Fragment() {

    /**
     * All of these are set in onCreateView or onViewCreated; touching them earlier throws.
     */
    private lateinit var binding: FragmentBookshelfBinding
    private lateinit var booksDao: BooksDao
    private lateinit var bookRepository: BookRepository
    private lateinit var bookshelfAdapter: BookshelfAdapter
    private lateinit var session: Session

    // The system's file picker; the picked file is imported as a book without a shelf.
    private val pickBookFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { importBook(it) }
    }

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

        session = Session.getInstance(context)
        booksDao = BookDatabase.getDatabase(requireContext()).booksDao()
        bookRepository = BookRepository(booksDao, requireContext())

        bookshelfAdapter = BookshelfAdapter(
            { book -> openBook(book) },
            { book -> confirmDeleteBook(book) },
            { book -> downloadBookNewVersion(book) },
            requireContext()
        )

        binding.bookshelfBookList.apply {
            setHasFixedSize(true)
            // A span count of 1 makes the grid a single vertical column.
            layoutManager = GridLayoutManager(requireContext(), 1, RecyclerView.VERTICAL, false)
            adapter = bookshelfAdapter
        }

        // The cast assumes the host is BooksActivity; any other host throws on a click.
        binding.bannerFreeBooks.banner.setOnClickListener {
            (activity as BooksActivity).goToCommunityBooks()
        }
        binding.bookshelfAddBookFab.setOnClickListener {
            // Any MIME type may be picked; a file the Streamer can't open fails later and is
            // removed.
            pickBookFile.launch(arrayOf("*/*"))
        }

        binding.bookshelfProgressBar.visibility = View.VISIBLE
        // Observing with viewLifecycleOwner stops updates when the view is destroyed, even though
        // the fragment may live on.
        bookRepository.books(session.userId).observe(viewLifecycleOwner) {
            binding.bookshelfProgressBar.visibility = View.GONE
            bookshelfAdapter.submitList(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause: the receiver exists only while the fragment is resumed, and each
        // registration is undone exactly once.
        requireContext().registerReceiver(broadcastReceiver,
            IntentFilter(DownloadAllUserBooksWorker.BROADCAST_ACTION_BOOKS_UPDATED))
    }

    override fun onPause() {
        requireContext().unregisterReceiver(broadcastReceiver)
        super.onPause()
    }

    // The workers changed the books: touching the table makes the list's LiveData query again.
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("BROADCAST_ACTION_BOOKS_UPDATED")
            // The DAO call blocks, so it runs on an IO coroutine rather than on the receiver's
            // main thread.
            CoroutineScope(Dispatchers.IO).launch { booksDao.forceBooksObserverToUpdate() }
        }
    }

    private fun openBook(book: Book) {
        // The book is passed only as its id, under the extra key bookId.
        startActivity(Intent(requireContext(), ReaderActivity::class.java).putExtra("bookId", book.id))
    }

    private fun confirmDeleteBook(book: Book) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(book.title)
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.delete)) { dialog, _ ->
                deleteBook(book)
                dialog.dismiss()
            }
            .show()
    }

    private fun deleteBook(book: Book) {
        CoroutineScope(Dispatchers.IO).launch {
            // book.id!! throws for a book without an id; the database row goes first, then the
            // book file, then its cover.
            bookRepository.deleteBook(book.id!!)
            File(book.href).delete()
            // Same path that storeCoverImage writes, named by the book id.
            File(OBCApp.R2DIRECTORY + "../covers/" + book.id + ".png").delete()
        }
    }

    private fun downloadBookNewVersion(book: Book) {
        // The book id travels to the worker as input data under the key bookId.
        val data = Data.Builder().putLong("bookId", book.id!!).build()
        val workRequest = OneTimeWorkRequest.Builder(DownloadBookNewVersionWorker::class.java)
            .setInputData(data)
            .build()
        WorkManager.getInstance(requireContext()).enqueue(workRequest)
    }

    /**
     * Copies the picked file into the library folder, opens it with the Streamer and adds it to the
     * user's books with no shelf; a file that doesn't open is deleted again.
     */
    private fun importBook(uri: Uri) {
        binding.bookshelfProgressBar.visibility = View.VISIBLE
        // The application context outlives the fragment, so the IO work can go on after the user
        // leaves the screen.
        val context = requireContext().applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            // A random name keeps imports from overwriting each other; the .epub suffix is fixed
            // whatever was picked, and mediaType() then works out the type from the copied file.
            val file = File(OBCApp.R2DIRECTORY + UUID.randomUUID() + ".epub")
            val imported = try {
                // A null stream from the resolver throws here and takes the catch path like any
                // other failure.
                context.contentResolver.openInputStream(uri)!!.use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                val mediaType = file.mediaType()
                val publication = Streamer(context).open(FileAsset(file, mediaType), allowUserInteraction = false).getOrThrow()
                // No shelf id is given; the returned row id names the cover file.
                val id = bookRepository.insertBook(file.path, mediaType, publication, session.userId, shelves_id = null)
                storeCoverImage(publication, id)
                true
            } catch (e: Exception) {
                Timber.d(e)
                // Removes the partial or unreadable copy so a failed import leaves no file behind.
                file.delete()
                false
            }
            // Once the fragment has no activity, no UI is touched, whatever the outcome.
            val booksActivity = activity ?: return@launch
            booksActivity.runOnUiThread {
                binding.bookshelfProgressBar.visibility = View.GONE
                if (!imported) {
                    Snackbar.make(booksActivity.findViewById(android.R.id.content),
                        booksActivity.getString(R.string.error_occurred), Snackbar.LENGTH_SHORT).show()
                }
            }
        }
    }

    // As the download workers store it: the publication's cover scaled to 120x200, named after the book id.
    private suspend fun storeCoverImage(publication: Publication, id: Long) {
        // A publication without a cover gets no cover file.
        val cover = publication.cover() ?: return
        val directoryCovers = File(OBCApp.R2DIRECTORY + "../covers/").apply { mkdirs() }
        FileOutputStream(File(directoryCovers, "$id.png")).use {
            Bitmap.createScaledBitmap(cover, 120, 200, true).compress(Bitmap.CompressFormat.PNG, 80, it)
        }
    }
}
