/*
 * Shows the signed-in user's cloud books one page at a time and lets the user queue a book for
 * download or open its details. onViewCreated sets up the adapter, the one-column grid and the
 * paging buttons, then loads the current page. downloadBooksList clears the list, fetches 20 books
 * on the IO dispatcher and posts the result back to the UI thread. currentPage and booksTotalCount
 * change only after a successful response, and setButtonsForPage derives Prev/Next visibility from
 * them. Confirming a download enqueues a DownloadBooksWorker job and drops that book from the
 * shown list.
 */
package com.obdelia.reader.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.obdelia.reader.R
import com.obdelia.reader.activity.BooksActivity
import com.obdelia.reader.adapter.OBCBookAdapter
import com.obdelia.reader.cards.BookGridItemDecoration
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.databinding.FragmentUserCloudBooksBinding
import com.obdelia.reader.services.DownloadBooksWorker
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class UserCloudBooksFragment : Fragment() {

    private lateinit var binding: FragmentUserCloudBooksBinding
    private lateinit var booksDao: BooksDao

    private lateinit var session: Session
    private lateinit var progressBar: ProgressBar

    private lateinit var obcBookAdapter: OBCBookAdapter
    private lateinit var recyclerView: RecyclerView;

    /**
     * Pages are 1-based, and this is the page last loaded successfully, not the page being
     * requested.
     */
    private var currentPage = 1
    /**
     * Starting at 1 hides Next before the first response: 1/20 = 0, 1%20 = 1 gives one page, and
     * page 1 is not below 1.
     */
    private var booksTotalCount = 1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentUserCloudBooksBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        session = Session.getInstance(context)
        booksDao = BookDatabase.getDatabase(requireContext()).booksDao()

        progressBar = binding.progressBar
        // Progress, reload and empty text start hidden until the first load decides what to show.
        hideProgressBar()
        hideRetryAndEmptyMsg()

        // The first callback runs when a book's download is tapped and the second when its
        // information is requested.
        obcBookAdapter = OBCBookAdapter(
            { book : OBCBook -> confirmDownloadBook(book) },
            { book : OBCBook -> requestBookInformation(book) },
            requireContext()
        )

        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)

        // A grid with a span count of 1 lays the books out as a single vertical column.
        GridLayoutManager(requireContext(), 1, RecyclerView.VERTICAL, false).also {
            recyclerView.layoutManager = it
        }

        recyclerView.adapter = obcBookAdapter
        val spanning = resources.getDimensionPixelSize(R.dimen.book_grid_spacing)
        val spacing = resources.getDimensionPixelSize(R.dimen.book_grid_spacing_small)

        recyclerView.addItemDecoration(BookGridItemDecoration(spanning, spacing))

        // Each button asks for a page relative to currentPage, so a failed Next leaves currentPage
        // unchanged and Reload retries the last good page.
        binding.buttonReload.setOnClickListener { downloadBooksList(currentPage) }
        binding.buttonPrev.setOnClickListener { downloadBooksList(currentPage - 1) }
        binding.buttonNext.setOnClickListener { downloadBooksList(currentPage + 1) }
        // Sets the initial Prev/Next visibility from the starting page and count.
        setButtonsForPage()

        downloadBooksList(currentPage)
    }

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    private fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideRetryAndEmptyMsg() {
        binding.buttonReload.visibility = View.GONE
        binding.textviewEmpty.visibility = View.GONE
    }

    /**
     * Reload is only ever shown here; it is hidden again by hideRetryAndEmptyMsg when the next
     * load starts.
     */
    private fun showButtonReloadIfRequired(count: Int) {
        Timber.d("showButtonReloadIfRequired obcBookAdapter.itemCount: ${obcBookAdapter.itemCount}, count: $count")

        if (count == 0) {
            binding.buttonReload.visibility = View.VISIBLE
        }
    }

    /**
     * Cancel only closes the dialog; the download starts only from the positive button.
     */
    private fun confirmDownloadBook(book: OBCBook) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(book.title)
            .setMessage(getString(R.string.confirm_download_book_text))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.download)) { dialog, _ ->
                downloadBook(book)
                dialog.dismiss()
            }
            .show()
    }

    private fun downloadBook(book: OBCBook) {
        // Without a connection nothing is queued and the list keeps the book.
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val no_connection = getString(R.string.no_connection)
            showError(no_connection)
            return
        }

        val booksActivity = (activity as BooksActivity)
        Snackbar.make(
            booksActivity.findViewById(android.R.id.content),
            getString(R.string.download_book_will_start),
            Snackbar.LENGTH_LONG).show()

        // The book's own data builder supplies the worker's input, so the worker gets the book's
        // details through WorkManager input data.
        val data = book.getDataBuilder()

        val downloadBookWorkRequest = OneTimeWorkRequest
            .Builder(DownloadBooksWorker::class.java)
            .setInputData(data.build())
            .build()

        WorkManager
            .getInstance(requireContext())
            .enqueue(downloadBookWorkRequest)

        // A null position leaves the list as it is; otherwise the queued book disappears from the
        // page at once.
        val position = book.local_list_position
        if (position != null) {
            removeItemFromList(position)
        }
    }

    private fun removeItemFromList(pos: Int) {
        // The adapter's list is copied so that submitList receives a new list. pos must be a valid
        // index, or removeAt throws IndexOutOfBoundsException.
        val currentList = ArrayList(obcBookAdapter.getCurrentList())

        currentList.removeAt(pos)
        obcBookAdapter.submitList(currentList)
        obcBookAdapter.notifyDataSetChanged()
    }

    private fun downloadBooksList(page_number: Int) {
        Timber.d("downloadBooksList $page_number")

        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val no_connection = getString(R.string.no_connection)
            showError(no_connection)
            return
        }

        // Prev and Next are disabled, and Reload is hidden, until endDownloadView runs, so the
        // buttons cannot start another page request while one is running.
        startDownloadView()

        // The DAO query and the web call run off the main thread. The view lifecycle scope cancels
        // the work when the fragment's view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The user's book ids taken from the local database are sent as the exclude
                // argument of the request.
                val exclude = booksDao.getBooksOBCShelvesIdsForUser(session.userId)
                Timber.d("exclude: $exclude")

                val ws = WS.create(activity)
                // The page size of 20 must match the 20 used in setButtonsForPage, or Next would
                // show the wrong number of pages.
                val call = ws.getUserBooks(session.userId, page_number, 20, exclude)

                // If the fragment is detached, activity is null and none of these UI updates run.
                activity?.runOnUiThread {
                    endDownloadView()

                    if (call.isSuccessful) {
                        Timber.d("downloadBooksList call success")
                        val response = call.body()
                        // The HTTP call can succeed while the body reports an error or is empty;
                        // then the message (or the connection error) is shown and the list, count
                        // and page are left as they were.
                        if (response == null || response.error) {
                            showError(response?.msg ?: getString(R.string.sorry_connection_error))
                            showButtonReloadIfRequired(0)
                            return@runOnUiThread // Stop here
                        }

                        obcBookAdapter.submitList(response.books)
                        obcBookAdapter.notifyDataSetChanged()

                        // Count and page are stored only here, after a good body, so the paging
                        // buttons track the last page actually shown.
                        booksTotalCount = response.count
                        currentPage = page_number

                        setButtonsForPage()

                        // An empty text appears only when the server reports no books at all.
                        if (booksTotalCount == 0) {
                            binding.textviewEmpty.visibility = View.VISIBLE
                        }

                        // A page that comes back empty shows Reload even when the total count is
                        // not zero.
                        showButtonReloadIfRequired(response.books.size)

                    } else {
                        Timber.d("downloadBooksList call error")
                        showError(getString(R.string.sorry_connection_error))
                        showButtonReloadIfRequired(0)
                    }
                }

            } catch (throwable: IOException) {
                // A network failure raised as IOException ends the loading state the same way a
                // failed HTTP status does.
                activity?.runOnUiThread {
                    endDownloadView()
                    showError(getString(R.string.sorry_connection_error))
                    showButtonReloadIfRequired(0)
                }
            }
        }
    }

    private fun startDownloadView() {
        // Scrolling is stopped before the list is replaced by an empty one.
        recyclerView.stopScroll()
        obcBookAdapter.submitList(ArrayList())
        obcBookAdapter.notifyDataSetChanged()

        hideRetryAndEmptyMsg()
        showProgressBar()
        disableDownloadButtons()
    }

    private fun endDownloadView() {
        hideProgressBar()
        enableDownloadButtons()
    }

    private fun enableDownloadButtons() {
        binding.buttonPrev.isEnabled = true
        binding.buttonNext.isEnabled = true
    }

    private fun disableDownloadButtons() {
        binding.buttonPrev.isEnabled = false
        binding.buttonNext.isEnabled = false
    }

    private fun setButtonsForPage() {
        val page = currentPage
        binding.buttonPrev.visibility = if (page > 1) View.VISIBLE else View.GONE

        // Integer division already floors the value. For example, 45 books give 45/20 = 2, and
        // 45%20 = 5 adds a third page, so Next hides on page 3. 40 books give exactly 2 pages, and
        // 0 books give none.
        var availablePages = Math.floor((booksTotalCount / 20).toDouble())
        if (booksTotalCount % 20 > 0) {
            availablePages += 1.0
        }
        binding.buttonNext.visibility = if (page < availablePages) View.VISIBLE else View.GONE
    }

    /**
     * The short Snackbar is anchored to the activity's content view, not to this fragment's view.
     */
    private fun showError(error: String) {
        val booksActivity = (activity as BooksActivity)
        Snackbar.make(
            booksActivity.findViewById(android.R.id.content),
            error,
            Snackbar.LENGTH_SHORT).show()
    }

    private fun requestBookInformation(book: OBCBook) {
        // The book is logged through print, then its details are passed to the activity to
        // display.
        Timber.d("requestBookInformation")
        book.print()

        val booksActivity = (activity as BooksActivity)
        booksActivity.showBookInfo(book)
    }
}
