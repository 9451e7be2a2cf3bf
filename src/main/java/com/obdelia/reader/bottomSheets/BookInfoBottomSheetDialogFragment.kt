/*
 * Shows a bottom sheet with one book's cover, title, author and server-fetched details, and lets
 * the user queue its download. onCreateView draws the book held in bookBase, then downloadBookInfo
 * fetches rating, genre, blurb and hashtags on an IO coroutine and fills the hidden information
 * panel on the UI thread. The download button runs an age check first. For books marked over-18,
 * the session birthday is used, fetched from the server, or asked for with a date picker and saved
 * to the server; each path calls the check again before confirmDownloadBook and downloadBook
 * enqueue a DownloadBooksWorker job.
 */
package com.obdelia.reader.bottomSheets

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obdelia.reader.R
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.services.DownloadBooksWorker
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import com.obdelia.reader.ws.retrofit.response.GeneralPlusInfoResponse
import com.obdelia.reader.ws.retrofit.response.GeneralResponse
import com.obdelia.reader.ws.retrofit.response.GetOBCBooksResponse
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.readium.r2.customapp.utils.network.NetworkState

import retrofit2.Response

import timber.log.Timber

/**
 * The fragment has no arguments bundle, so the book and session must be assigned to its fields
 * before it is first shown; only a recreated fragment rebuilds them itself, from its saved state.
 */
class BookInfoBottomSheetDialogFragment : BottomSheetDialogFragment() {
    companion object {
        const val TAG = "BookInfoBottomSheet"
    }

    lateinit var textviewTitle: TextView
    private lateinit var textview_download: TextView
    lateinit var session: Session
    lateinit var viewInformation: LinearLayout
    /**
     * The book being shown; lateinit, so onCreateView fails if it was neither set by the caller
     * nor restored from saved state.
     */
    lateinit var bookBase: OBCBook

    /**
     * Writes the book into the bundle so that onCreateView can rebuild it with
     * OBCBook(savedInstanceState) after the fragment is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        Timber.d("onSaveInstanceState")
        super.onSaveInstanceState(outState)
        bookBase.onSaveInstanceState(outState)
        Timber.d("onSaveInstanceState end")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.d("onCreateView")
        // Only a recreated fragment takes this branch; the session is fetched again because the
        // caller's assignment does not survive recreation.
        savedInstanceState?.let {
            Timber.d("savedInstanceState")
            session = Session.getInstance(context)
            Timber.d("session: ${session.email}")
            bookBase = OBCBook(savedInstanceState)
            bookBase.print()
        }
        val view = inflater.inflate(R.layout.bottom_sheet_book_info, container, false)
        Timber.e("onCreateView")
        bookBase.print()
        val coverImage = view.findViewById<ImageView>(R.id.coverImage)
        // Cancels any earlier Picasso load into the same view so it cannot overwrite the image
        // chosen below.
        Picasso.with(context).cancelRequest(coverImage)
        if (bookBase.bookHasImageCover()) {
            Picasso.with(context).load(bookBase.getBookCoverUrl()).placeholder(R.drawable.cover_not_available).into(coverImage)
        } else {
            coverImage.setImageResource(R.drawable.cover_not_available)
        }
        textviewTitle = view.findViewById<TextView>(R.id.textview_title)
        textviewTitle.text = bookBase.title
        view.findViewById<TextView>(R.id.textview_author).text = bookBase.author
        view.findViewById<ImageView>(R.id.img_close).setOnClickListener { _ ->
            dismiss()
        }
        textview_download = view.findViewById<TextView>(R.id.textview_download)
        // Passing false lets the age check ask the server for the birthday once before prompting
        // the user.
        textview_download.setOnClickListener {
            checkIfIsOnlyForOver18(bookBase, false)
        }
        viewInformation = view.findViewById<LinearLayout>(R.id.view_information)
        // Stays hidden until downloadBookInfo has filled it from a successful response.
        viewInformation.visibility = GONE
        context?.let {
            downloadBookInfo(view, it)
        }
        return view
    }

    /**
     * Built anew on each showProgressDialog call; dismissProgressDialog reads it, so a show must
     * come before any dismiss.
     */
    private lateinit var progressDialog: Dialog
    override fun onStart() {
        super.onStart()
        (dialog as BottomSheetDialog).behavior.peekHeight = getBottomSheetDialogDefaultHeight()
        // Lets the sheet grow to the full height when dragged up.
        dialog?.findViewById<View>(R.id.design_bottom_sheet)?.layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Reads the display height in pixels, using the newer display API on Android 11 and later, and
     * the deprecated window manager display on older versions. If the context is not an Activity,
     * the metrics stay zero and the result is 0.
     */
    private fun getBottomSheetDialogDefaultHeight(): Int {
        val displayMetrics = DisplayMetrics()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            (context as Activity?)?.display?.getRealMetrics(displayMetrics)
        } else {
            (context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        // For example, 2400 px of screen height gives 2400 * 90 / 100 = 2160 px; integer division
        // drops any fraction.
        return displayMetrics.heightPixels * 90 / 100
    }

    /**
     * Books not marked over-18 go straight to confirmation. For marked books, a known birthday
     * decides: over 18 confirms, otherwise a refusal dialog shows the user's age. With no
     * birthday, the first call (skipGetFromServer false) asks the server; the recursive calls
     * after a fetch or update pass true, so a still-missing birthday opens the user prompt.
     */
    private fun checkIfIsOnlyForOver18(
        book: OBCBook,
        skipGetFromServer: Boolean
    ) {
        Timber.d("checkIfIsOnlyForOver18")
        Timber.d("userAge: ${session.userAge}")
        if (!book.isOnlyForOver18()) {
            confirmDownloadBook(book)
        } else {
            if (session.isUserBirthdaySet) {
                if (session.isUserOver18) {
                    confirmDownloadBook(book)
                } else {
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
                    getUserBirthdateToCheckIfIsOnlyForOver18(book)
                } else {
                    requestUserBirthdateToCheckIfIsOnlyForOver18(book)
                }
            }
        }
    }

    /**
     * Needs a connection; it fetches the stored birthday on an IO coroutine, saves it in the
     * session and then runs the age check again with skipGetFromServer true.
     */
    private fun getUserBirthdateToCheckIfIsOnlyForOver18(
        book: OBCBook,
    ) {
        Timber.d("getUserBirthdateToCheckIfIsOnlyForOver18")
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val message = getString(R.string.no_connection)
            showError(message)
            return
        }
        showProgressDialog()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val webServ = WS.create(activity)
                val userID = session.userId
                val userKey = session.userKey
                val query = webServ.getUserBirthdate(userID, userKey)
                // Views and dialogs must be touched on the UI thread, so the result is posted
                // there; if the fragment is no longer attached to an activity, the result is
                // dropped.
                val activity = this@BookInfoBottomSheetDialogFragment.activity ?: return@launch
                activity.runOnUiThread {
                    dismissProgressDialog()
                    if (query.isSuccessful) {
                        Timber.d("getUserBirthdate call success")
                        val response: GeneralPlusInfoResponse? = query.body()
                        if (response != null && response.error) {
                            showError(response.msg)
                        } else {
                            // A successful reply with no body stores an empty birthday, and the
                            // recheck then goes on to prompt the user.
                            val birthday = response?.user_birthday ?: ""
                            session.userBirthday = birthday
                            session.updateEditableSessionValues()
                            checkIfIsOnlyForOver18(book, true)
                        }
                    } else {
                        Timber.d("getUserBirthdate call error")
                        showError(getString(R.string.sorry_connection_error))
                    }
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    showError(getString(R.string.sorry_connection_error))
                    dismissProgressDialog()
                }
            }
        }
    }

    private fun requestUserBirthdateToCheckIfIsOnlyForOver18(
        book: OBCBook,
    ) {
        Timber.d("requestUserBirthdateToCheckIfIsOnlyForOver18")
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(getString(R.string.request_birthdate_for_over18_book_title))
            .setMessage(getString(R.string.request_birthdate_for_over18_book))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, _ ->
                dialog.dismiss()
                requestUserBirthdateToCheckIfIsOnlyForOver18Picker(book)
            }
            .show()
    }

    private fun requestUserBirthdateToCheckIfIsOnlyForOver18Picker(
        book: OBCBook,
    ) {
        Timber.d("requestUserBirthdateToCheckIfIsOnlyForOver18Picker")
        // The picker opens on today's date.
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)
        DatePickerDialog(
            requireContext(),
            { _, y, m, d ->
                val mm = "%02d".format(m+1)
                val dd = "%02d".format(d)
                val selectedDate = "$y-$mm-$dd"
                updateUserBirthdateToCheckIfIsOnlyForOver18(book, selectedDate)
        }, year, month, day).show()
    }

    /**
     * Sends the chosen yyyy-MM-dd date to the server and, only after success without an error
     * flag, stores it in the session and repeats the age check.
     */
    private fun updateUserBirthdateToCheckIfIsOnlyForOver18(
        book: OBCBook,
        birthdate: String
    ) {
        Timber.d("updateUserBirthdateToCheckIfIsOnlyForOver18")
        Timber.d("birthdate: $birthdate")
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val message = getString(R.string.no_connection)
            showError(message)
            return
        }
        showProgressDialog()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val webServ = WS.create(activity)
                val userID = session.userId
                val userKey = session.userKey
                val query = webServ.updateUserBirthdate(userID, userKey, birthdate)
                val activity = this@BookInfoBottomSheetDialogFragment.activity ?: return@launch
                activity.runOnUiThread {
                    dismissProgressDialog()
                    if (query.isSuccessful) {
                        Timber.d("updateUserBirthdate call success")
                        val response: GeneralResponse? = query.body()
                        if (response != null && response.error) {
                            showError(response.msg)
                        } else {
                            session.userBirthday = birthdate
                            session.updateEditableSessionValues()
                            checkIfIsOnlyForOver18(book, true)
                        }
                    } else {
                        Timber.d("updateUserBirthdate call error")
                        showError(getString(R.string.sorry_connection_error))
                    }
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    showError(getString(R.string.sorry_connection_error))
                    dismissProgressDialog()
                }
            }
        }
    }

    /**
     * The job is queued only from the positive button; cancelling does nothing further.
     */
    private fun confirmDownloadBook(book: OBCBook) {
        book.print()
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(book.title)
            .setMessage(getString(R.string.confirm_download_book_text))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(getString(R.string.download)) { dialog: DialogInterface, _ ->
                downloadBook(book)
                dialog.dismiss()
            }.show()
    }

    /**
     * Queues the download as a one-time WorkManager job, so it is not tied to this sheet's
     * lifetime, and hides the download button so the same book is not queued twice from this
     * sheet.
     */
    private fun downloadBook(book: OBCBook) {
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val message = getString(R.string.no_connection)
            showError(message)
            return
        }
        val duration = Toast.LENGTH_LONG
        val toast =
            Toast.makeText(context, getString(R.string.download_book_will_start), duration)
        toast.show()
        // The book supplies the worker's input data; the worker reads which book to fetch from it.
        val data = book.getDataBuilder()
        val request: WorkRequest =
            OneTimeWorkRequestBuilder<DownloadBooksWorker>()
                .setInputData(data.build())
                .build()
        WorkManager
            .getInstance(requireContext())
            .enqueue(request)
        //ocultar el textview de descargar...
        textview_download.visibility = View.GONE
    }

    /**
     * Loads the book's details by user id and shelves_id, and shows the progress bar until the
     * call ends, fails or there is no connection.
     */
    private fun downloadBookInfo(
        view: View,
        context: Context,
    ) {
        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = VISIBLE
        if (!NetworkState.isConnectionAvailable(requireContext())) {
            val message = getString(R.string.no_connection)
            showError(message)
            progressBar.visibility = GONE
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                //llamada
                val webServ = WS.create(activity)
                val userID = session.userId
                val shelves_id = bookBase.shelves_id

                val response: Response<GetOBCBooksResponse?> =
                    webServ.getBookInformation(userID, shelves_id)

                val activity = this@BookInfoBottomSheetDialogFragment.activity ?: return@launch
                activity.runOnUiThread {
                    // An error flag in the body shows the server's message and leaves the
                    // information panel hidden.
                    if (response.isSuccessful) {
                        Timber.d("downloadBookInfo call success")
                        val resp: GetOBCBooksResponse? = response.body()
                        if (resp != null && resp.error) {
                            showError(resp.msg)
                        } else {
                            //llamada ok.
                            //pintar los valores/popular la lista.
                            val rating = resp?.book?.rating ?: 0.0
                            // Converts dp to pixels; at density 2.0 each 20dp star becomes 40 px
                            // wide and high.
                            val scale = context.resources.displayMetrics.density
                            val linearLayoutRatingStars = view.findViewById<LinearLayout>(R.id.viewRatingStars)
                            // Adds one star per whole rating point, up to five as in the list. A
                            // rating of 2.5 gives stars for 1 and 2 only. A missing rating counts
                            // as 0.0 and adds none.
                            for (i in 1..5) {
                                if (rating >= i) {
                                    val imageView = ImageView(context)
                                    // 20dp
                                    val layoutParams = LinearLayout.LayoutParams(
                                        (20 * scale).toInt(),
                                        (20 * scale).toInt()
                                    )
                                    imageView.layoutParams = layoutParams
                                    imageView.setImageResource(R.drawable.twotone_star_24)
                                    linearLayoutRatingStars.addView(imageView)
                                }
                            }
                            val textviewRatingHtml = view.findViewById<TextView>(R.id.textviewRatingHtml)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // FROM_HTML_MODE_LEGACY is 0, so the combined flag equals
                                // FROM_HTML_MODE_COMPACT. A missing rating_html shows as empty
                                // text.
                                textviewRatingHtml.text = Html.fromHtml(resp?.book?.rating_html ?: "", Html.FROM_HTML_MODE_COMPACT or Html.FROM_HTML_MODE_LEGACY)
                            } else {
                                @Suppress("DEPRECATION")
                                textviewRatingHtml.text = Html.fromHtml(resp?.book?.rating_html ?: "")
                            }

                            val textviewOnlyOver18 = view.findViewById<TextView>(R.id.textviewOnlyOver18)
                            // Follows the server's flag, not the one on bookBase.
                            textviewOnlyOver18.visibility = if (resp?.book?.isOnlyForOver18() == true) VISIBLE else GONE
                            val textview_genre = view.findViewById<TextView>(R.id.textview_genre)
                            val genre = resp?.book?.genre
                            textview_genre.text = genre
                            val textview_blurb = view.findViewById<TextView>(R.id.textview_blurb)
                            val blurb = resp?.book?.blurb
                            textview_blurb.text = blurb
                            val textview_hashtags = view.findViewById<TextView>(R.id.textview_hashtags)
                            // Joins display names with commas, each prefixed by "#": hashtags "a"
                            // and "b" give "#a, #b".
                            var hashtags = ""
                            resp?.book?.hashtags?.let { array ->
                                for (hashtag in array) {
                                    hashtags += (if (hashtags.isEmpty()) "" else ", ") + "#" + hashtag.hashtag_display
                                }
                            }
                            // An empty or missing list shows a placeholder string instead of blank
                            // text.
                            if (hashtags.isEmpty()) {
                                hashtags = getString(R.string.hashtags_empty)
                            }
                            textview_hashtags.text = hashtags
                            viewInformation.visibility = VISIBLE
                        }
                    } else {
                        Timber.d("downloadBookInfo call error")
                        showError(getString(R.string.sorry_connection_error))
                    }
                    // Runs on both the success and error paths, but not when the activity was
                    // already gone.
                    progressBar.visibility = GONE
                }
            } catch (e: IOException) {
                activity?.runOnUiThread {
                    showError(getString(R.string.sorry_connection_error))
                    progressBar.visibility = GONE
                }
            }
        }
    }


    /**
     * Uses a short toast for every error in this sheet, including server messages and the
     * missing-connection case.
     */
    private fun showError(error: String) {
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(context, error, duration)
        toast.show()
    }

    /**
     * Not cancelable, so it stays up until dismissProgressDialog is called; with no activity,
     * nothing is shown.
     */
    private fun showProgressDialog() {
        activity?.let {
            progressDialog = AlertDialog.Builder(it)
                .setView(R.layout.alert_dialog_progress)
                .setCancelable(false)
                .create()
            progressDialog.show()
        }
    }

    /**
     * Checks isShowing so that a second dismiss does nothing.
     */
    private fun dismissProgressDialog() {
        if (progressDialog.isShowing) progressDialog.dismiss()
    }

}
