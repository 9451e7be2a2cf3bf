/*
 * Shows one page of community books at a time in a single-column list, fetched from the web
 * service with the current sort, genre and hashtag filters, and excluding book ids that the local
 * database lists for the user. When the filter sheet calls applyFilters, the fragment goes back to
 * page 1 and fetches again. The reload, previous and next buttons fetch a chosen page, and
 * currentPage only changes after a successful response. Tapping a book to download runs an age
 * check: unrestricted books go straight to confirmation, while restricted ones need a stored
 * birthday, first fetched from the server and otherwise picked by the user and sent to the server,
 * after which the check runs again. Confirmed downloads are queued as WorkManager jobs and the
 * book is removed from the visible list.
 */
package com.obdelia.reader.fragment

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.obdelia.reader.R
import com.obdelia.reader.activity.BooksActivity
import com.obdelia.reader.adapter.OBCBookAdapter
import com.obdelia.reader.cards.BookGridItemDecoration
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.databinding.FragmentCommunityBooksBinding
import com.obdelia.reader.services.DownloadBooksWorker
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

/**
 * Implements FiltersListener so the hosting BooksActivity's filter sheet can hand the chosen
 * filters back through applyFilters.
 */
class CommunityBooksFragment : Fragment(), FiltersListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var binding: FragmentCommunityBooksBinding
    private lateinit var obcBookAdapter: OBCBookAdapter
    /**
     * The page shown now, counted from 1; it is only changed when a page request succeeds, so a
     * failed Prev or Next leaves it as it was.
     */
    private var currentPage = 1
    /**
     * Total number of books the server reports across all pages, not just the ones in the current
     * list; setButtonsForPage uses it to decide whether Next is shown.
     */
    private var booksTotalCount = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var session: Session
    /**
     * Rebuilt each time showProgressDialog runs; dismissProgressDialog expects it to have been
     * assigned at least once.
     */
    private lateinit var progressDialog: Dialog
    private lateinit var booksDao: BooksDao
    /**
     * Number of active filters reported by the sheet; above zero it turns on the summary text and
     * the filtered wording of the empty message.
     */
    private var filtersCount = 0
    /**
     * The raw value sent to the server; the matching ForDisplay field holds the label shown in the
     * summary. An empty value means that filter is not set.
     */
    private var sortFilter = ""
    private var sortFilterForDisplay = ""
    private var genreFilter = ""
    private var genreFilterForDisplay = ""
    private var hashtagsFilter = ""
    private var hashtagsFilterForDisplay = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root view itself.
        binding = FragmentCommunityBooksBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Session and DAO must be set before showAndReloadWithFilters at the end of this method,
        // because the fetch reads both.
        session = Session.getInstance(context)
        booksDao = BookDatabase.getDatabase(requireContext()).booksDao()
        // Assigned before hideProgressBar below, which reads this lateinit field.
        progressBar = binding.progressBar

        hideProgressBar()
        hideRetryAndEmptyMsg()

        binding.textviewGoToFilters.setOnClickListener {
            showFiltersSheet()
        }

        // The first callback starts the age check for a download and the second shows book info.
        // Passing false means a missing birthday is first requested from the server.
        obcBookAdapter = OBCBookAdapter(
            { book ->
                checkIfIsOnlyForOver18(book, false)
            },
            { book ->
                requestBookInformation(book)
            },
            requireContext()
        )

        // A grid with one span in vertical orientation, so each book takes a full row.
        val gridLayoutManager = GridLayoutManager(requireContext(), 1, LinearLayoutManager.VERTICAL, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = obcBookAdapter
        val spacing = resources.getDimensionPixelSize(R.dimen.book_grid_spacing)
        val spacingLow = resources.getDimensionPixelSize(R.dimen.book_grid_spacing_small)
        recyclerView.addItemDecoration(BookGridItemDecoration(spacing, spacingLow))

        // Reload retries the same page, while Prev and Next ask for the neighbouring page numbers.
        binding.buttonReload.setOnClickListener {
            downloadBooksList(currentPage)
        }
        binding.buttonPrev.setOnClickListener {
            downloadBooksList(currentPage - 1)
        }
        binding.buttonNext.setOnClickListener {
            downloadBooksList(currentPage + 1)
        }

        // At this point currentPage is 1 and the total is 0, so both Prev and Next stay hidden
        // until the first response arrives.
        setButtonsForPage()
        // Starts the first fetch of page 1 with the stored filters, which are empty when the
        // fragment is first created.
        showAndReloadWithFilters()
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
     * The reload button only appears when a page comes back empty. Otherwise it keeps the hidden
     * state set by hideRetryAndEmptyMsg when the fetch started.
     */
    private fun showButtonReloadIfRequired(newBooksCount: Int) {
        Timber.d("showButtonReloadIfRequired obcBookAdapter.itemCount: ${obcBookAdapter.itemCount}, count: $newBooksCount")
        if (newBooksCount == 0) {
            binding.buttonReload.visibility = View.VISIBLE
        }
    }

    /**
     * Example trace for a restricted book with no stored birthday: the tap calls this with false,
     * which fetches the birthday from the server. That success path calls back with true. If the
     * birthday is still unset, the user is asked for it, so the server is queried at most once per
     * tap.
     */
    private fun checkIfIsOnlyForOver18(book: OBCBook, skipGetFromServer: Boolean) {
        Timber.d("checkIfIsOnlyForOver18")
        Timber.d("userAge: ${session.getUserAge()}")
        if (!book.isOnlyForOver18()) {
            //not only for over 18
            confirmDownloadBook(book)
        } else {
            if (session.isUserBirthdaySet) {
                //if user birthday is set, check if user is over 18
                if (session.isUserOver18) {
                    confirmDownloadBook(book)
                } else {
                    //user is not over 18, show alert
                    MaterialAlertDialogBuilder(requireContext())
                        .setTitle(getString(R.string.cant_download_book_error))
                        .setMessage(getString(R.string.not_over18, session.userAge))
                        .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                }
            } else {
                if (!skipGetFromServer) {
                    //birthday is not set, so get it from the server and then check again by setting skipGetFromServer to true
                    getUserBirthdateToCheckIfIsOnlyForOver18(book)

                } else {
                    //birthday is still not set after asking the server, so ask the user for it
                    requestUserBirthdateToCheckIfIsOnlyForOver18(book)
                }
            }
        }
    }

    /**
     * On success it stores the server's birthday, or an empty string when the body or field is
     * null, then runs the check again with skipGetFromServer set to true. An error flag in the
     * body, or a failed HTTP status, shows a message and ends the flow.
     */
    private fun getUserBirthdateToCheckIfIsOnlyForOver18(book: OBCBook) {
        Timber.d("getUserBirthdateToCheckIfIsOnlyForOver18")

        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val error = getString(R.string.no_connection)
            showError(error)
            return
        }

        showProgressDialog()

        // The request runs on the IO dispatcher and all UI work is posted back with runOnUiThread.
        // That UI work is skipped when activity is null.
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            try {
                val ws = WS.create(activity)

                val userId = session.userId
                val userKey = session.userKey
                val response = ws.getUserBirthdate(userId, userKey)
                activity?.runOnUiThread {
                    dismissProgressDialog()

                    if (response.isSuccessful) {
                        Timber.d("getUserBirthdate call success")
                        val getUserBirthdateResponse = response.body()
                        // A null body is not treated as an error here: it falls through and stores
                        // an empty birthday before the recheck.
                        if (getUserBirthdateResponse != null && getUserBirthdateResponse.error) {
                            showError(getUserBirthdateResponse.msg)
                        } else {
                            session.userBirthday = getUserBirthdateResponse?.user_birthday ?: ""
                            session.updateEditableSessionValues()

                            checkIfIsOnlyForOver18(book, skipGetFromServer = true)
                        }
                    } else {
                        Timber.d("getUserBirthdate call error")
                        val error = getString(R.string.sorry_connection_error)
                        showError(error)
                    }
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    val error = getString(R.string.sorry_connection_error)
                    showError(error)
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Explains why a birthday is needed before the picker opens; Cancel ends the flow without a
     * download.
     */
    private fun requestUserBirthdateToCheckIfIsOnlyForOver18(book: OBCBook) {
        Timber.d("requestUserBirthdateToCheckIfIsOnlyForOver18")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.request_birthdate_for_over18_book_title))
            .setMessage(getString(R.string.request_birthdate_for_over18_book))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                requestUserBirthdateToCheckIfIsOnlyForOver18Picker(book)
            }
            .show()
    }

    private fun requestUserBirthdateToCheckIfIsOnlyForOver18Picker(book: OBCBook) {
        Timber.d("requestUserBirthdateToCheckIfIsOnlyForOver18Picker")

        // The picker opens on today's date.
        val myCalendar = Calendar.getInstance()
        val year = myCalendar.get(Calendar.YEAR)
        val month = myCalendar.get(Calendar.MONTH)
        val day = myCalendar.get(Calendar.DAY_OF_MONTH)

        val dateSetListener = DatePickerDialog.OnDateSetListener { view, updatedYear, updatedMonth, updatedDay ->
            val formattedMonth = String.format("%02d", updatedMonth + 1) //format the 0-11 number as "01" - "12"
            val formattedDay = String.format("%02d", updatedDay) //format the day as "01" - "31"
            updateUserBirthdateToCheckIfIsOnlyForOver18(book, "$updatedYear-${formattedMonth}-${formattedDay}")
        }

        val datePickerDialog = DatePickerDialog(requireContext(), dateSetListener, year, month, day)
        datePickerDialog.show()
    }

    /**
     * Follows the same pattern as getUserBirthdateToCheckIfIsOnlyForOver18, but it sends the
     * picked date. On success it stores that exact string locally and runs the check again with
     * skipGetFromServer set to true.
     */
    private fun updateUserBirthdateToCheckIfIsOnlyForOver18(book: OBCBook, newBirthday: String) {
        Timber.d("updateUserBirthdateToCheckIfIsOnlyForOver18")
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val error = getString(R.string.no_connection)
            showError(error)
            return
        }

        showProgressDialog()

        val coroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            try {
                val ws = WS.create(activity)

                val userId = session.userId
                val userKey = session.userKey
                val response = ws.updateUserBirthdate(userId, userKey, newBirthday)
                activity?.runOnUiThread {
                    dismissProgressDialog()

                    if (response.isSuccessful) {
                        Timber.d("updateUserBirthdate call success")
                        val getUpdateUserBirthdateResponse = response.body()
                        if (getUpdateUserBirthdateResponse != null && getUpdateUserBirthdateResponse.error) {
                            showError(getUpdateUserBirthdateResponse.msg)
                        } else {
                            // Saved locally only after the server has accepted it.
                            session.userBirthday = newBirthday
                            session.updateEditableSessionValues()

                            checkIfIsOnlyForOver18(book, skipGetFromServer = true)
                        }
                    } else {
                        Timber.d("updateUserBirthdate call error")
                        val error = getString(R.string.sorry_connection_error)
                        showError(error)
                    }
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    val error = getString(R.string.sorry_connection_error)
                    showError(error)
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * Last step before queuing the download; Cancel leaves the list unchanged.
     */
    private fun confirmDownloadBook(book: OBCBook) {
        book.print()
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
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val error = getString(R.string.no_connection)
            showError(error)
            return
        }

        // Requires the host to be BooksActivity; the cast throws ClassCastException otherwise.
        val booksActivity = activity as BooksActivity
        Snackbar.make(booksActivity.findViewById(android.R.id.content), getString(R.string.download_book_will_start), Snackbar.LENGTH_LONG).show()

        // The book's fields go to DownloadBooksWorker as input Data; the actual download runs in
        // that worker under WorkManager, not in this fragment.
        val dataBuilder = book.getDataBuilder()
        val downloadBookWork: WorkRequest =
            OneTimeWorkRequest.Builder(DownloadBooksWorker::class.java).setInputData(dataBuilder.build()).build()
        WorkManager.getInstance(requireContext()).enqueue(downloadBookWork)

        //remove the book from the list once its download is queued
        book.local_list_position?.let { position ->  removeItemFromList(position) }
    }

    /**
     * Submits a copy of the current list without the entry at position, leaving the adapter's
     * existing list untouched. The position must be within the list's size, or removeAt throws
     * IndexOutOfBoundsException.
     */
    private fun removeItemFromList(position: Int) {
        val list = obcBookAdapter.currentList
        val modifiedList = list.toMutableList()
        modifiedList.removeAt(position)
        obcBookAdapter.submitList(modifiedList)
        obcBookAdapter.notifyDataSetChanged()
    }

    /**
     * Shows the loading state, reads the excluded ids from the DAO and requests the page with a
     * page size of 20 and the current filters. Back on the UI thread it either fills the list and
     * updates the paging state, or shows an error with the reload button.
     */
    private fun downloadBooksList(pageNumber: Int) {
        //use like this: downloadBooksList(next page NUMBER)
        Timber.d("downloadBooksList $pageNumber")
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val error = getString(R.string.no_connection)
            showError(error)
            return
        }

        startDownloadView()

        // Bound to the view's lifecycle, so the coroutine is cancelled when the view is destroyed.
        // It runs on IO because both the DAO query and the network call block.
        val coroutineScope = viewLifecycleOwner.lifecycleScope
        coroutineScope.launch(Dispatchers.IO) {
            try {
                // Books already on the user's shelves are passed as exclusions, so the list shows
                // only other books.
                val exclude = booksDao.getBooksOBCShelvesIdsForUser(session.userId)
                Timber.d("exclude: $exclude")
                val ws = WS.create(activity)
                // The 20 here is the page size, and setButtonsForPage divides by the same number.
                val response = ws.getCommunityBooks(
                    session.userId,
                    pageNumber,
                    20,
                    exclude,
                    genreFilter,
                    hashtagsFilter,
                    sortFilter
                )
                activity?.runOnUiThread {
                    endDownloadView()

                    if (response.isSuccessful) {
                        Timber.d("downloadBooksList call success")
                        val downloadBooksResponse = response.body()
                        // A null body and a body with its error flag set both count as failure;
                        // the message falls back to the generic connection text.
                        if (downloadBooksResponse == null || downloadBooksResponse.error) {
                            showError(downloadBooksResponse?.msg ?: getString(R.string.sorry_connection_error))
                            // A 401 status inside the body logs the user out through the activity
                            // instead of offering a retry.
                            if (downloadBooksResponse?.status == 401) {
                                logout()
                            } else {
                                showButtonReloadIfRequired(0)
                            }
                        } else {
                            // This success branch is the only place where currentPage takes the
                            // requested number.
                            obcBookAdapter.submitList(downloadBooksResponse.books)
                            obcBookAdapter.notifyDataSetChanged()
                            booksTotalCount = downloadBooksResponse.count
                            currentPage = pageNumber

                            setButtonsForPage()

                            // The empty message only appears for an empty first page, and its text
                            // depends on whether filters are active.
                            if (booksTotalCount == 0 && currentPage == 1) {
                                if (filtersCount > 0) {
                                    binding.textviewEmpty.text = getString(R.string.empty_community_books_with_filter)
                                } else {
                                    binding.textviewEmpty.text = getString(R.string.empty_community_books)
                                }
                                binding.textviewEmpty.visibility = View.VISIBLE
                            }
                            showButtonReloadIfRequired(downloadBooksResponse.books.size)
                        }

                    } else {
                        Timber.d("downloadBooksList call error")
                        val error = getString(R.string.sorry_connection_error)
                        showError(error)
                        showButtonReloadIfRequired(0)
                    }
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    endDownloadView()

                    val error = getString(R.string.sorry_connection_error)
                    showError(error)
                    showButtonReloadIfRequired(0)
                }
            }
        }
    }

    private fun logout() {
        val booksActivity = activity as BooksActivity
        booksActivity.logout()
    }

    /**
     * Clears the old page right away so stale books are not shown during loading. Prev and Next
     * stay disabled until endDownloadView runs, and reload is hidden by hideRetryAndEmptyMsg.
     */
    private fun startDownloadView() {
        recyclerView.stopScroll()
        obcBookAdapter.submitList(arrayListOf())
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

    /**
     * The page count is the ceiling of count / 20. With 45 books, 45 / 20 is 2 with a remainder of
     * 5, so the total is 3: Next shows on page 2 and is hidden on page 3. With 40 books the total
     * is 2, and with 0 books it is 0, so Next stays hidden.
     */
    private fun setButtonsForPage() {
        binding.buttonPrev.visibility = if (currentPage > 1) View.VISIBLE else View.GONE
        var total = Math.floor((booksTotalCount / 20).toDouble())
        if (booksTotalCount % 20 > 0) total = total + 1
        binding.buttonNext.visibility = if (currentPage < total) View.VISIBLE else View.GONE
    }

    /**
     * Shown as a short Snackbar on the activity's content view, which again requires a
     * BooksActivity host.
     */
    private fun showError(error: String) {
        val booksActivity = activity as BooksActivity
        val snackbar = Snackbar.make(booksActivity.findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    private fun requestBookInformation(book: OBCBook) {
        Timber.d("requestBookInformation")
        book.print()

        val booksActivity = activity as BooksActivity
        booksActivity.showBookInfo(book)
    }

    /**
     * Passes the current filters so the sheet opens with them, and passes this fragment as the
     * listener that receives applyFilters.
     */
    private fun showFiltersSheet() {
        Timber.d("showFiltersSheet")

        val booksActivity = activity as BooksActivity
        booksActivity.showFiltersBottomSheet(this,
            filtersCount,
            sortFilter,
            sortFilterForDisplay,
            genreFilter,
            genreFilterForDisplay,
            hashtagsFilter,
            hashtagsFilterForDisplay)
    }


    /**
     * Replaces all filter values together, then refreshes the summary and reloads from page 1.
     */
    override fun applyFilters(filtersCount: Int,
                              sortFilter: String,
                              sortFilterForDisplay: String,
                              genreFilter: String,
                              genreFilterForDisplay: String,
                              hashtagsFilter: String,
                              hashtagsFilterForDisplay: String) {
        Timber.d("applyFilters listener")
        this.filtersCount = filtersCount
        this.sortFilter = sortFilter
        this.sortFilterForDisplay = sortFilterForDisplay
        this.genreFilter = genreFilter
        this.genreFilterForDisplay = genreFilterForDisplay
        this.hashtagsFilter = hashtagsFilter
        this.hashtagsFilterForDisplay = hashtagsFilterForDisplay

        showAndReloadWithFilters()
    }

    /**
     * Example: with filtersCount 2, sort and genre set and labels "Newest" and "Fantasy", the
     * summary reads "(2) Newest, Fantasy", using the default ", " separator of joinToString. With
     * no filters the summary is cleared.
     */
    private fun showAndReloadWithFilters() {
        Timber.d("showAndReloadWithFilters")
        var filtersCountText = ""
        val list = ArrayList<String>()
        if (filtersCount > 0) {
            if (sortFilter.isNotEmpty()) {
                list.add(sortFilterForDisplay)
            }
            if (genreFilter.isNotEmpty()) {
                list.add(genreFilterForDisplay)
            }
            if (hashtagsFilter.isNotEmpty()) {
                list.add(hashtagsFilterForDisplay)
            }
            filtersCountText = "($filtersCount) ${list.joinToString()}"
        }
        binding.textviewFilters.text = filtersCountText

        // Set before the fetch, so currentPage reads 1 even if the request fails.
        currentPage = 1 //reset pages
        downloadBooksList(1)
    }

    /**
     * Not cancelable, so the user cannot dismiss it during a birthday request. When the fragment
     * has no activity nothing is shown, and progressDialog keeps its previous value.
     */
    private fun showProgressDialog() {
        activity?.let { fragmentActivity ->
            val builder = AlertDialog.Builder(fragmentActivity)
            builder.setView(R.layout.alert_dialog_progress)
            builder.setCancelable(false)
            progressDialog = builder.create()
            progressDialog.show()
        }
    }

    /**
     * The isShowing check means calling this when the dialog is already closed does nothing.
     */
    private fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
