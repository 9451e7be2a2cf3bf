/*
 * Lets a signed-in user pick one book from their own shelves as their profile favorite and send
 * that choice to the server. onCreate reads the current favorite and the shelf count from the
 * launching intent, then setForm wires the text field, whose edits run a server search that fills
 * the result list. Tapping a result marks that book as chosen and shows the save button. The
 * choice lives in favoriteBookId and favoriteBook, and any new typing clears it. Saving posts the
 * choice and, after the user confirms success, returns the id and title to the caller as the
 * activity result.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.adapter.OBCShelfBookAdapter
import com.obdelia.reader.cards.BookGridItemDecoration
import com.obdelia.reader.data.OBCShelfBook
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class EditProfileFavoriteBookActivity : AppCompatActivity() {

    /**
     * Supplies userId for the search and userId plus userKey for the save; it is assigned in
     * onCreate before setForm runs.
     */
    private lateinit var session: Session

    private lateinit var textinputFavoriteBook: TextInputLayout
    private lateinit var edittextFavoriteBook: TextInputEditText
    private lateinit var imgFavoriteBookCheck: ImageView
    private lateinit var buttonSave: Button
    private lateinit var recyclerView: RecyclerView
    private lateinit var obcShelfBookAdapter: OBCShelfBookAdapter

    private lateinit var progressDialog: Dialog

    /**
     * True only while setBook writes the title into the field, so the text watcher ignores that
     * edit instead of dropping the choice and searching for the title.
     */
    private var settingBook = false
    /**
     * Cleared by clearList, so a search reply that arrives after the list was emptied, by empty
     * text or a picked book, does not refill it.
     */
    private var searchingIsActive = false
    /**
     * A value of 0 shows the no-books message and hides the editing view.
     */
    private var numberShelvesBooks = 0
    /**
     * A value of 0 means no book is chosen; requestSave refuses to send while it is 0.
     */
    private var favoriteBookId: Long = 0
    private var favoriteBook = ""
    private var book: OBCShelfBook? = null
    /**
     * Holds search coroutines still in flight, so a new search or clearList can cancel them.
     */
    private val searchJobsArray = ArrayList<Job>()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_favorite_book)

        setUpToolbar()

        session = Session.getInstance(this)
        // Without a session there is no user id for the requests, so the screen closes; the return
        // keeps setForm from running.
        if (!session.doesSessionExist()){
            finish()
            return
        }
        intent.extras?.let { bundle ->
            favoriteBookId = bundle.getLong("favoriteBookId", 0)
            favoriteBook = bundle.getString("favoriteBook","")!!
            numberShelvesBooks = bundle.getInt("numberShelvesBooks", 0)
        }
        Timber.d("favoriteBookId: $favoriteBookId, favoriteBook: $favoriteBook, numberShelvesBooks: $numberShelvesBooks")
        setForm()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Any menu item, including the toolbar up arrow, closes the screen without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setForm() {
        if (numberShelvesBooks == 0){
            findViewById<TextView>(R.id.textview_no_books).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.view_edit).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textview_no_books).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.view_edit).visibility = View.VISIBLE
        }
        textinputFavoriteBook = findViewById(R.id.textinput_favorite_book)
        edittextFavoriteBook = findViewById(R.id.edittext_favorite_book)
        buttonSave = findViewById(R.id.button_save)
        imgFavoriteBookCheck = findViewById(R.id.img_favorite_book_check)

        // An incoming id of 0 starts with no choice, a red unchecked icon and no save button;
        // otherwise the incoming title is shown as already chosen.
        if (favoriteBookId == 0L){
            unsetBook()
        } else {
            setBook()
        }

        edittextFavoriteBook.clearFocus()
        // Gaining focus wipes the text; that edit passes through the watcher, which drops any
        // choice and, since the text is now empty, empties the list.
        edittextFavoriteBook.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Timber.d("setOnFocusChangeListener")
                edittextFavoriteBook.setText("")
            }
        }
        edittextFavoriteBook.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (settingBook) return
                val text = edittextFavoriteBook.text.toString()
                Timber.d("onTextChanged $text (favoriteBookId: $favoriteBookId)")
                // Any typed change discards an earlier pick, so the save button stays hidden until
                // a result is tapped again.
                if (favoriteBookId != 0L){
                    unsetBook()
                }
                textinputFavoriteBook.error = null
                searchUserShelvesBooks(text)
            }
            override fun afterTextChanged(s: Editable) { }
        })

        obcShelfBookAdapter = OBCShelfBookAdapter({ shelfBook -> setBook(shelfBook) }, this)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        // A span count of 1 lays the results out in a single vertical column.
        recyclerView.layoutManager = GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false)
        recyclerView.adapter = obcShelfBookAdapter
        val marginV = resources.getDimensionPixelSize(R.dimen.one)
        val marginH = resources.getDimensionPixelSize(R.dimen.one)
        recyclerView.addItemDecoration(BookGridItemDecoration(marginH,marginV))

        buttonSave.setOnClickListener { requestSave() }
    }

    /**
     * Sets the flag first, then empties the list, then cancels jobs. The jobs are copied and the
     * shared list cleared before cancelling, so it ends up empty even if a cancel throws.
     */
    private fun clearList(){
        Timber.d("clearList")
        searchingIsActive = false
        recyclerView.stopScroll()
        obcShelfBookAdapter.submitList(ArrayList())
        obcShelfBookAdapter.notifyDataSetChanged()
        try {
            val jobArray = searchJobsArray.toMutableList()
            searchJobsArray.clear()
            for(job in jobArray){
                Timber.d("job")
                if (job.isActive) {
                    Timber.d("job is active, so cancel")
                    job.cancel()
                }
            }
        } catch (e: Exception) {
            Timber.e(e.message)
        }
    }

    private fun searchUserShelvesBooks(search: String){
        Timber.d("searchUserShelvesBooks: $search")
        // Empty text empties the list instead of sending a query.
        if (search.isEmpty()){
            clearList()
            return
        }
        searchingIsActive = true

        // Each keystroke starts its own request and cancels the earlier ones, so an answer to an
        // outdated query cannot arrive after the latest one.
        searchJobsArray.forEach { it.cancel() }
        searchJobsArray.clear()
        // The request runs on the IO dispatcher; the reply is handled through runOnUiThread
        // because the adapter and views must be touched on the main thread.
        val job = lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = WS.create(applicationContext).searchUserShelvesBooks(
                    session.userId,
                    search,
                    30)
                runOnUiThread {
                    if (response.isSuccessful) {
                        Timber.d("searchUserShelvesBooks call success $search")
                        val result = response.body()
                        Timber.d(result.toString())
                        // A body flagged as an error is only logged and the list is left as it
                        // was. A null body does not count as an error, but the check below then
                        // skips it.
                        if (result != null && result.error) {
                            Timber.e(result.msg)
                        } else {
                            Timber.d("searchUserShelvesBooks searchingIsActive: $searchingIsActive")
                            if (searchingIsActive && result != null && result.books != null) {
                                recyclerView.stopScroll()
                                obcShelfBookAdapter.submitList(result.books)
                                obcShelfBookAdapter.notifyDataSetChanged()
                                Timber.d(result.books.toString())
                            }
                        }
                    } else {
                        // HTTP failures and IO errors are only logged, so the user sees no message
                        // for a failed search.
                        Timber.d("searchUserShelvesBooks call error")
                    }
                }
            } catch (e: IOException) {
                runOnUiThread {
                    Timber.d("searchUserShelvesBooks call error")
                }
            }
        }
        searchJobsArray.add(job)
    }

    /**
     * Resets the choice to the "nothing chosen" state that requestSave rejects, and hides the save
     * button.
     */
    private fun unsetBook(){
        Timber.d("unsetBook")
        book = null
        favoriteBookId = 0
        favoriteBook = ""
        imgFavoriteBookCheck.setImageResource(R.drawable.outline_radio_button_unchecked_24_red)
        buttonSave.visibility = View.GONE
    }

    /**
     * Called from the adapter on a tap. It hides the keyboard and stops the search, so no late
     * reply refills the list. It then stores the book and shows its title through setBook().
     */
    private fun setBook(shelfBook:OBCShelfBook){
        edittextFavoriteBook.clearFocus()
        closeKeyboard()
        clearList()
        book = shelfBook
        favoriteBookId = shelfBook.bookId
        favoriteBook = book!!.title
        setBook()
    }

    /**
     * setText runs the text watcher before it returns, so the flag must be set before the call and
     * reset after it.
     */
    private fun setBook(){
        settingBook = true
        edittextFavoriteBook.setText(favoriteBook)
        imgFavoriteBookCheck.setImageResource(R.drawable.outline_task_alt_24_green)
        buttonSave.visibility = View.VISIBLE
        settingBook = false
    }

    private fun requestSave(){
        closeKeyboard()
        // When offline, a Snackbar is shown and nothing is sent; the field error is not touched.
        if (!NetworkState.isConnectionAvailable(this)) {
            val errorMsg = getString(R.string.no_connection)
            showError(errorMsg)
            return
        }
        hideTextViewErrorMsg()
        var isValid = true
        textinputFavoriteBook.error = null
        // With no book chosen, the error appears under the text field and no request is made.
        if (favoriteBookId == 0L) {
            isValid = false
            textinputFavoriteBook.error = getString(R.string.favorite_book_missing_error)
        }

        if (!isValid) return

        // The dialog cannot be cancelled, so the user cannot act again until one of the branches
        // below dismisses it.
        showProgressDialog()

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = WS.create(applicationContext).setUserFavoriteBook(
                    session.userId,
                    session.userKey,
                    favoriteBookId,
                    favoriteBook)
                runOnUiThread {
                    if (response.isSuccessful) {
                        Timber.d("setUserFavoriteBook call success")
                        val result = response.body()
                        // A server error flag shows its message in the view used for the no-books
                        // notice; otherwise the success dialog appears. A null body counts as
                        // success.
                        if (result != null && result.error){
                            showTextViewErrorMsg(result.msg)
                        } else {
                            showSuccessAndSaveData()
                        }
                    } else {
                        Timber.d("setUserFavoriteBook call error")
                        val errorMsg = getString(R.string.sorry_connection_error)
                        showTextViewErrorMsg(errorMsg)
                    }
                    // Dismissed after both the success and the error reply; the IOException path
                    // below dismisses it too.
                    dismissProgressDialog()
                }
            } catch (e: IOException) {
                runOnUiThread {
                    val errorMsg = getString(R.string.sorry_connection_error)
                    showTextViewErrorMsg(errorMsg)
                    dismissProgressDialog()
                }
            }
        }
    }

    private fun showSuccessAndSaveData(){
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.success))
            .setMessage(getString(R.string.data_saved))
            .setPositiveButton(getString(R.string.ok)
            ) { di, _ ->
                di?.dismiss()
                // The result is set only after the user taps OK, not when the server reply
                // arrives.
                saveDataAndFinish()
            }
            .show()
    }

    private fun saveDataAndFinish(){
        val intent = Intent()
        // Uses the same keys that onCreate reads, so the caller can pass the returned values back
        // in unchanged.
        intent.putExtra("favoriteBookId",favoriteBookId)
        intent.putExtra("favoriteBook",favoriteBook)
        setResult(RESULT_OK,intent);
        finish()
    }

    private fun closeKeyboard(){
        val imm: InputMethodManager? = edittextFavoriteBook.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(edittextFavoriteBook.windowToken, 0)
    }

    /**
     * Reuses the no-books text view as the error line, replacing its text and making it visible.
     */
    private fun showTextViewErrorMsg(msg: String) {
        val tv = findViewById<TextView>(R.id.textview_no_books)
        tv.text = msg
        tv.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        val tv = findViewById<TextView>(R.id.textview_no_books)
        tv.visibility = View.GONE
    }

    private fun showError(error: String) {
        val contentView: View = findViewById(android.R.id.content)
        Snackbar.make(
            contentView,
            error,
            Snackbar.LENGTH_SHORT
        ).show()
    }

    /**
     * A new dialog is built for each save and replaces the field; dismissProgressDialog relies on
     * this having run first.
     */
    private fun showProgressDialog() {
        val builder = AlertDialog.Builder(this)
            .setView(R.layout.alert_dialog_progress_saving).setCancelable(false)
        progressDialog = builder.create()
        progressDialog.show()
    }

    private fun dismissProgressDialog() {
        // Checking isShowing avoids dismissing a dialog that is already closed.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    override fun onDestroy() {
        // The request is cancelled with the screen, so its reply no longer dismisses the dialog.
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        super.onDestroy()
    }
}
