/*
 * Lets a signed-in user pick a favorite author by searching a server list and then save the
 * choice. The starting author arrives in intent extras. Typing in the text field runs a background
 * search whose results fill a single-column list, and tapping a result fills the field, marks it
 * with a green check and shows the save button. Saving sends the id and name to the server behind
 * a progress dialog. On success it returns both values to the caller under the same extra keys it
 * read them from.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.adapter.AuthorAdapter
import com.obdelia.reader.cards.BookGridItemDecoration
import com.obdelia.reader.data.Author
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class EditProfileFavoriteAuthorActivity :AppCompatActivity() {
    /**
     * Zero means no author is chosen; setForm, requestSave and the text watcher all test for it.
     */
    private var favoriteAuthorId: Long = 0L
    private var favoriteAuthor: String = ""
    private lateinit var textinputFavoriteAuthor: TextInputLayout
    private lateinit var edittextFavoriteAuthor: TextInputEditText
    private lateinit var imgFavoriteAuthorCheck: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var buttonSave: Button
    private lateinit var authorAdapter: AuthorAdapter
    private var author: Author? = null
    private lateinit var session: Session
    private lateinit var progressDialog: Dialog
    /**
     * True only while setAuthor() writes the field itself, so the text watcher can ignore that
     * change instead of treating it as typing.
     */
    private var settingAuthor = false
    /**
     * Set when a search starts and cleared by clearList, so a reply that lands after the list was
     * emptied is not shown.
     */
    private var searchingIsActive = false
    /**
     * Shared by searchAuthors and clearList, and only touched on the main thread.
     */
    private val searchJobsArray = ArrayList<Job>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_favorite_author)

        setUpToolbar()

        session = Session.getInstance(this)

        if (!session.doesSessionExist()) {
            // No session exists, so leave
            finish()
            return
        }

        // Missing extras leave the defaults 0L and "", so the form opens with no author chosen.
        val bundle: Bundle? = intent.extras
        bundle?.let {
            favoriteAuthorId = bundle.getLong("favoriteAuthorId",0L)
            favoriteAuthor = bundle.getString("favoriteAuthor","")
        }
        Timber.d("favoriteAuthorId: $favoriteAuthorId, favoriteAuthor: $favoriteAuthor")

        setForm()
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.app_bar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Every menu item, including the toolbar's up arrow, just closes the screen without a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setForm() {
        textinputFavoriteAuthor = findViewById(R.id.textinput_favorite_author)
        edittextFavoriteAuthor = findViewById(R.id.edittext_favorite_author)
        imgFavoriteAuthorCheck = findViewById(R.id.img_favorite_author_check)
        buttonSave = findViewById(R.id.button_save)

        if (favoriteAuthorId == 0L) {
            unsetAuthor()
        } else {
            setAuthor()
        }

        // The focus listener set below empties the field when it gains focus. The field first
        // loses any focus it has, so it is cleared only when the user taps it later.
        edittextFavoriteAuthor.clearFocus()
        edittextFavoriteAuthor.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    Timber.d("setOnFocusChangeListener")
                    // Clearing the text fires onTextChanged. With an author chosen, that unsets
                    // it, and the empty query then empties the list.
                    edittextFavoriteAuthor.setText("")
                }
            }

        edittextFavoriteAuthor.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // setAuthor() calls setText, which fires this callback at once. Without the guard,
                // showing a chosen author would unset it and start a search for its name.
                if (settingAuthor) return
                val query = edittextFavoriteAuthor.text.toString()
                Timber.d("onTextChanged $query (favoriteAuthorId: $favoriteAuthorId)")
                // Any edit drops the current choice, so the save button hides until a list item is
                // picked again.
                if (favoriteAuthorId != 0L) {
                    unsetAuthor()
                }
                textinputFavoriteAuthor.error = null
                searchAuthors(query)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // A tap on a list row passes that author to setAuthor(selectedAuthor).
        authorAdapter = AuthorAdapter({ selectedAuthor -> setAuthor(selectedAuthor) },this)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        // A span count of one with vertical orientation lays results out as a plain one-column
        // list.
        recyclerView.layoutManager = GridLayoutManager(this,1, GridLayoutManager.VERTICAL,false)
        recyclerView.adapter = authorAdapter
        val spacingHoriz = resources.getDimensionPixelSize(R.dimen.one)
        val spacingVert = resources.getDimensionPixelSize(R.dimen.one)
        recyclerView.addItemDecoration(BookGridItemDecoration(spacingHoriz,spacingVert))

        buttonSave.setOnClickListener {
            requestSave()
        }
    }

    private fun clearList() {
        Timber.d("clearList")
        // Cleared before the jobs are cancelled, so a reply already posted to the main thread is
        // still ignored by the check in searchAuthors.
        searchingIsActive = false

        recyclerView.stopScroll()

        authorAdapter.submitList(ArrayList())
        authorAdapter.notifyDataSetChanged()


        // Cancel all search jobs
        try {
            // The list is copied and emptied before any cancel runs. That way it holds no old jobs
            // even if a cancel throws into the catch below.
            val jobsToCancel = searchJobsArray.toMutableList()
            searchJobsArray.clear()
            for (job in jobsToCancel) {
                Timber.d("job")
                if (job.isActive) {
                    Timber.d("job is active, so cancel")
                    job.cancel()
                }
            }
        } catch (e: java.lang.Exception) {
            Timber.e(e.message)
        }
    }

    private fun searchAuthors(search: String) {
        Timber.d("searchAuthors: $search")
        // An empty query, from the focus clear or from deleting all text, empties the list rather
        // than asking the server.
        if (search.isEmpty()) {
            clearList()
            return
        }

        searchingIsActive = true
        // Each text change starts its own job. Every job is kept so clearList can cancel searches
        // still running. A new search cancels the earlier ones, so an answer to an outdated query
        // cannot arrive after the latest one.
        searchJobsArray.forEach { it.cancel() }
        searchJobsArray.clear()
        val job = lifecycleScope.launch(Dispatchers.IO) {
            try {
                // The call runs on the IO dispatcher, and its result is handled in runOnUiThread
                // because the adapter and RecyclerView may be touched only on the main thread.
                val response = WS.create(applicationContext).searchAuthors(session.userId,search,30)
                runOnUiThread {
                    if (response.isSuccessful) {
                        Timber.d("searchAuthors call success $search")
                        val searchResponse = response.body()
                        Timber.d(searchResponse.toString())
                        // A successful HTTP reply can still carry an error flag from the server.
                        // In that case only the message is logged and the list keeps its old
                        // contents.
                        if (searchResponse != null && searchResponse.error) {
                            Timber.e(searchResponse.msg)
                        } else {
                            Timber.d("searchAuthors searchingIsActive: $searchingIsActive")
                            // If clearList ran while this request was in flight, searchingIsActive
                            // is false and the results are dropped. This keeps a cleared list from
                            // refilling.
                            if (searchingIsActive && searchResponse != null) {
                                val authors = searchResponse.authors
                                if (authors != null) {
                                    // Scrolling is stopped before the data is swapped, as
                                    // clearList also does.
                                    recyclerView.stopScroll()
                                    authorAdapter.submitList(authors)
                                    authorAdapter.notifyDataSetChanged()
                                    Timber.d(authors.toString())
                                }
                            }
                        }
                    } else {
                        Timber.d("searchAuthors call error")
                    }
                }
            } catch (e: IOException) {
                runOnUiThread {
                    Timber.d("searchAuthors call error")
                }
            }
        }
        searchJobsArray.add(job)
    }

    private fun unsetAuthor() {
        Timber.d("unsetAuthor")
        author = null
        favoriteAuthorId = 0L
        favoriteAuthor = ""
        // The red unchecked icon and the hidden save button show that nothing can be saved until
        // an author is picked.
        imgFavoriteAuthorCheck.setImageResource(R.drawable.outline_radio_button_unchecked_24_red)
        buttonSave.visibility = View.GONE
    }

    private fun setAuthor(selectedAuthor: Author) {
        // Focus and keyboard are released first, and then pending searches are cancelled by
        // clearList. A late reply therefore cannot cover the field with a list after the choice is
        // made.
        edittextFavoriteAuthor.clearFocus()
        closeKeyboard()

        clearList()

        author = selectedAuthor
        favoriteAuthorId = selectedAuthor.authorId
        // author was assigned just above, so the non-null assertion cannot fail here.
        favoriteAuthor = author!!.authorName

        setAuthor()
    }

    /**
     * Shows the author already held in favoriteAuthor. It is used both at start-up for an author
     * passed in and after a list tap.
     */
    private fun setAuthor() {
        settingAuthor = true

        // This setText fires onTextChanged, which returns early because settingAuthor is true.
        edittextFavoriteAuthor.setText(favoriteAuthor)

        imgFavoriteAuthorCheck.setImageResource(R.drawable.outline_task_alt_24_green)

        buttonSave.visibility = View.VISIBLE

        settingAuthor = false
    }

    private fun requestSave() {
        closeKeyboard()

        // With no connection, only a snackbar is shown. The form's error text and field error stay
        // as they were.
        if (!NetworkState.isConnectionAvailable(this)) {
            showError(getString(R.string.no_connection))
            return
        } else {
            hideTextViewErrorMsg()
            textinputFavoriteAuthor.error = null

            // This guards the case where the button is reached with no author chosen. It marks the
            // field instead of calling the server.
            if (favoriteAuthorId == 0L) {
                textinputFavoriteAuthor.error = getString(R.string.favorite_author_missing_error)
                return
            }

            // The dialog cannot be cancelled by the user. Each branch of the reply handler and the
            // IOException handler dismisses it, so the screen does not stay blocked.
            showProgressDialog()
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val response = WS.create(applicationContext).setUserFavoriteAuthor(session.userId, session.userKey,favoriteAuthorId,favoriteAuthor)
                    runOnUiThread {
                        if (response.isSuccessful) {
                            Timber.d("setUserFavoriteAuthor call success")
                            val setUserFavoriteAuthorResponse = response.body()
                            // A null body falls to the success branch. Only a body with its error
                            // flag set shows the server message.
                            if (setUserFavoriteAuthorResponse != null && setUserFavoriteAuthorResponse.error) {
                                showTextViewErrorMsg(setUserFavoriteAuthorResponse.msg)
                            } else {
                                showSuccessAndSaveData()
                            }
                        } else {
                            Timber.d("setUserFavoriteAuthor call error")
                            showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                        }
                        dismissProgressDialog()
                    }
                } catch (e: IOException) {
                    runOnUiThread {
                        showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    private fun showSuccessAndSaveData() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.success))
            .setMessage(getString(R.string.data_saved))
            .setPositiveButton(getString(R.string.ok)) {
                    dialog, _ -> dialog.dismiss()
                // The result is delivered only when the user taps OK. Leaving the dialog any other
                // way keeps the screen open without a result.
                saveDataAndFinish()
            }
            .show()
    }

    private fun saveDataAndFinish() {
        // Set the resultCode to RESULT_OK to indicate a successful result
        val returnIntent = Intent()
        // The keys match the ones read in onCreate, so the caller can read the returned values the
        // same way it sent them.
        returnIntent.putExtra("favoriteAuthorId", favoriteAuthorId)
        returnIntent.putExtra("favoriteAuthor", favoriteAuthor)
        setResult(RESULT_OK, returnIntent)
        finish()
    }

    private fun closeKeyboard() {
        // The cast is to a nullable type, so a missing service makes the call below a no-op.
        val imm: InputMethodManager? = edittextFavoriteAuthor.context.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(edittextFavoriteAuthor.windowToken, 0)
    }

    private fun showTextViewErrorMsg(msg: String) {
        // The view is looked up on each call rather than kept in a field.
        val textErrorMsg = findViewById<TextView>(R.id.textview_error)
        textErrorMsg.text = msg
        textErrorMsg.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        val textErrorMsg = findViewById<TextView>(R.id.textview_error)
        textErrorMsg.visibility = View.GONE
    }

    private fun showError(error: String) {
        Snackbar.make(findViewById(android.R.id.content),error,Snackbar.LENGTH_SHORT).show()
    }

    private fun showProgressDialog() {
        progressDialog = AlertDialog.Builder(this)
            .setView(R.layout.alert_dialog_progress_saving)
            .setCancelable(false)
            .create()

        progressDialog.show()
    }

    private fun dismissProgressDialog() {
        // Only reached after showProgressDialog has assigned the lateinit field in requestSave, so
        // the property is initialized here.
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
