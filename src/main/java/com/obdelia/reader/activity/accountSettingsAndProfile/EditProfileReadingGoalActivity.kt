/*
 * Lets a signed-in user change their reading goal for one year and sends it to the server.
 * onCreate reads the current goal and year from the launching intent, and setForm fills the field
 * and wires the save button to requestSave. requestSave checks the number, shows a blocking
 * progress dialog and calls the web service on the IO dispatcher. Each reply is handled back on
 * the main thread, showing either an inline error or a success dialog. Confirming that dialog
 * returns the new goal to the caller with RESULT_OK, and the progress dialog field is shared by
 * the request path and onDestroy.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.widget.Toolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.session.Session
import com.obdelia.reader.utils.extensions.inputFilterNumberRange
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class EditProfileReadingGoalActivity : AppCompatActivity() {

    /**
     * These bounds feed the input filter, the check in requestSave and the range error message.
     */
    private val minReadingGoalVal = 1
    private val maxReadingGoalVal = 1000

    private lateinit var session: Session
    private lateinit var edittextReadingGoal: TextInputEditText
    private lateinit var progressDialog: Dialog

    /**
     * Year the goal applies to, taken from the launch extras. It stays 0 when none are passed and
     * is sent unchanged with the update.
     */
    private var readingGoalYear = 0

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_reading_goal)
        setUpToolbar()

        session = Session.getInstance(this)
        // Without a session there is no user id or key for the update call, so the screen closes
        // before any view is filled.
        if (!session.doesSessionExist()) { finish(); return }

        var readingGoal = ""
        val extras = intent.extras
        if (extras != null) {
            // Missing extras leave the field empty, and requestSave then reports the goal as
            // missing until a value is typed.
            readingGoal = extras.getString("readingGoal", "")
            readingGoalYear = extras.getInt("readingGoalYear", 0)
        }

        Timber.d("readingGoal: $readingGoal, readingGoalYear: $readingGoalYear")
        setForm(readingGoal)

    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, the up arrow included, closes the screen without setting a result, so
        // the caller sees no change.
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setForm(readingGoal: String) {

        findViewById<TextView>(R.id.textview_subtitle)
            .text = getString(R.string.edit_reading_goal, readingGoalYear)

        edittextReadingGoal = findViewById(R.id.edittext_reading_goal)
        // Four characters is just enough for the largest allowed goal, 1000.
        edittextReadingGoal.filters = arrayOf(InputFilter.LengthFilter(4))
        edittextReadingGoal.inputFilterNumberRange(minReadingGoalVal..maxReadingGoalVal)
        edittextReadingGoal.setText(readingGoal)

        val button = findViewById<Button>(R.id.button_save)
        button.setOnClickListener { requestSave() }

    }

    private fun requestSave() {

        closeKeyboard()
        // When offline, only the Snackbar appears and no validation or request runs.
        if (!NetworkState.isConnectionAvailable(this)) { showError(getString(R.string.no_connection)); return }
        hideTextViewErrorMsg()

        val textInputLayout = findViewById<TextInputLayout>(R.id.textinput_reading_goal)
        val readingGoal = edittextReadingGoal.text.toString().trim()
        var isOk = true
        var readingGoalInt = 0

        // Clearing the field error first keeps a message from an earlier attempt from staying
        // after a valid entry.
        textInputLayout.error = null

        if (readingGoal.isEmpty()) {
            textInputLayout.error = getString(R.string.reading_goal) + " " + getString(R.string.missing)
            isOk = false
        }

        // For example, "0" parses to 0, which is below 1, so the range error is set; "250" passes
        // and is sent.
        if (isOk) {
            readingGoalInt = readingGoal.toInt()
            if (readingGoalInt < minReadingGoalVal || readingGoalInt > maxReadingGoalVal) {
                textInputLayout.error = getString(R.string.reading_goal_range, minReadingGoalVal, maxReadingGoalVal)
                isOk = false
            }
        }

        if (isOk) {
            showProgressDialog()
            // The call runs off the main thread, so every view change after it goes through
            // runOnUiThread.
            lifecycleScope.launch(Dispatchers.IO) {
                try {

                    val ws = WS.create(applicationContext)
                    val response = ws.updateUserReadingGoal(
                        session.userId, session.userKey,
                        readingGoalYear, readingGoalInt
                    )

                    runOnUiThread {

                        if (response.isSuccessful) {

                            Timber.d("updateUserReadingGoal call success")

                            val data = response.body()

                            // A successful HTTP reply can still carry an error flag with a
                            // message, while a null body counts as success.
                            if (data != null && data.error) {
                                showTextViewErrorMsg(data.msg)
                            } else {
                                // The trimmed text is passed on, so " 25" in the field comes back
                                // to the caller as "25".
                                showSuccessAndSaveData(readingGoal)
                            }

                        } else {
                            Timber.d("updateUserReadingGoal call error")
                            showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                        }

                        dismissProgressDialog()

                    }

                } catch (e: IOException) {
                    // A network failure shows the same generic message as an HTTP error status and
                    // also closes the progress dialog.
                    runOnUiThread {
                        showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                        dismissProgressDialog()
                    }
                }
            }
        }

    }

    private fun showSuccessAndSaveData(readingGoal: String) {
        // The caller gets the new goal only after OK is tapped in this dialog.
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.success))
            .setMessage(getString(R.string.data_saved))
            .setPositiveButton(getString(R.string.ok))
            { dialog, _ -> dialog.dismiss(); saveDataAndFinish(readingGoal) }
            .show()
    }

    private fun saveDataAndFinish(readingGoal: String) {
        val data = Intent()
        data.putExtra("readingGoal", readingGoal)
        setResult(RESULT_OK, data)
        finish()
    }

    private fun closeKeyboard() {
        // This uses the field's window token, so setForm must have run first.
        val inputManager = edittextReadingGoal.context
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputManager?.hideSoftInputFromWindow(edittextReadingGoal.windowToken, 0)
    }

    private fun showTextViewErrorMsg(msg: String) {
        val textViewErrorMsg = findViewById<TextView>(R.id.textview_error)
        textViewErrorMsg.text = msg
        textViewErrorMsg.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        val textViewErrorMsg = findViewById<TextView>(R.id.textview_error)
        textViewErrorMsg.visibility = View.GONE
    }

    private fun showError(error: String) {
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT).show()
    }

    private fun showProgressDialog() {
        // A new dialog is built for each save. It is not cancelable, so the user cannot dismiss it
        // while the request runs.
        progressDialog = AlertDialog.Builder(this)
        .setView(R.layout.alert_dialog_progress_saving)
        .setCancelable(false)
        .create()
        progressDialog.show()
    }

    private fun dismissProgressDialog() {
        // Skips the dismiss call when the dialog is already gone.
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
