/*
 * Lets a signed-in user pick a birthday from a date picker, send it to the server, keep it in the
 * session and return it to the calling screen. onCreate checks the session, then wires up the date
 * field and the save button. Tapping the field opens a picker that starts from the field's own
 * text and writes back a year-month-day string. Saving checks the network and that a date is
 * present, then shows a progress dialog the user cannot cancel. It calls the web service on the IO
 * dispatcher and returns to the main thread to show errors or store the value.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.DatePickerDialog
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
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class EditProfileUserBirthdayActivity : AppCompatActivity() {

    /**
     * Holds the date as year-month-day text; it sets the picker's starting date and is the value
     * sent on save.
     */
    private lateinit var edittextUserBirthday: TextInputEditText

    private lateinit var session: Session
    /**
     * Built anew by each showProgressDialog call, so it is only set once a save has started.
     */
    private lateinit var progressDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_user_birthday)

        setUpToolbar()

        session = Session.getInstance(this)

        // Without a session there is no user id or key to send, so the screen closes and the form
        // is never set up.
        if (session.doesSessionExist()) {
            setForm()
        } else {
            finish()
        }
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Any menu item, the up arrow included, closes the screen without saving or setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        finish()

        return super.onOptionsItemSelected(item)
    }

    private fun setForm() {
        edittextUserBirthday = findViewById(R.id.edittext_user_birthday)
        // Ten characters fit a year-month-day date such as 1990-05-21.
        edittextUserBirthday.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        edittextUserBirthday.setText(session.userBirthday)
        // With focus off and clicks on, no keyboard opens and a tap opens the picker instead, so
        // the text comes only from the picker or the session.
        edittextUserBirthday.isFocusable = false
        edittextUserBirthday.isFocusableInTouchMode = false
        edittextUserBirthday.isClickable = true
        edittextUserBirthday.setOnClickListener(View.OnClickListener { showUserBirthdayPicker() })

        findViewById<Button>(R.id.button_save).setOnClickListener(View.OnClickListener { requestSave() })
    }

    private fun showUserBirthdayPicker() {

        Timber.d("showUserBirthdayPicker")

        // Today's date is the picker's default when the field is empty or does not split into
        // three parts.
        val c = Calendar.getInstance()
        var currentYear = c.get(Calendar.YEAR)
        var currentMonth = c.get(Calendar.MONTH)
        var currentDay = c.get(Calendar.DAY_OF_MONTH)

        val currentDate = edittextUserBirthday.text.toString().trim()

        if (currentDate.isNotEmpty()) {

            val splitCurrentDate = currentDate.split("-".toRegex()).toTypedArray()

            // For "1990-05-21" the parts are 1990, 05 and 21; the month becomes 4 because Calendar
            // and the picker count months from zero.
            if (splitCurrentDate.size == 3) {
                currentYear = splitCurrentDate[0].toInt()
                currentMonth = splitCurrentDate[1].toInt() - 1
                currentDay = splitCurrentDate[2].toInt()
            }
        }

        // The listener gets a zero-based month, so one is added back before formatting.
        val datePickerDialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->

            // Locale.US keeps ASCII digits in any device language, as ISO 8601 and the server need.
            val monthStr = String.format(Locale.US, "%02d", month + 1) // ISO 8601
            val dayStr = String.format(Locale.US, "%02d", day)
            // Example: year 1990, month 4, day 7 gives "1990-05-07".
            val dateSelected = "$year-$monthStr-$dayStr"

            Timber.d("birthdate: $dateSelected")

            edittextUserBirthday.setText(dateSelected)
        }, currentYear, currentMonth, currentDay)
        datePickerDialog.show()
    }

    private fun requestSave() {

        closeKeyboard()

        // With no connection only a snackbar is shown, and any earlier field error or error text
        // stays on screen.
        if (!NetworkState.isConnectionAvailable(this@EditProfileUserBirthdayActivity)) {
            val errorMsg = getString(R.string.no_connection)

            showError(errorMsg)
            return
        }

        hideTextViewErrorMsg()

        val textInputLayout = findViewById<TextInputLayout>(R.id.textinput_user_birthday)

        val userBirthday = edittextUserBirthday.text.toString().trim()

        // Clearing first removes an error left by an earlier empty save once a date is present.
        textInputLayout.error = null

        if (userBirthday.isEmpty()) {
            textInputLayout.error = getString(R.string.user_birthday) + " " + getString(R.string.missing)
        } else {
            // The dialog cannot be cancelled, so the user waits until the reply or a failure
            // dismisses it.
            showProgressDialog()

            // lifecycleScope ties the call to this activity, and the IO dispatcher keeps the
            // blocking network call off the main thread.
            lifecycleScope.launch(Dispatchers.IO) {

                try {
                    val ws = WS.create(applicationContext)

                    // Sends the session's user id and key along with the trimmed date string.
                    val response = ws.updateUserBirthdate(
                            session.userId,
                            session.userKey,
                            userBirthday
                    )

                    // Views and dialogs may only be touched on the main thread, so the reply is
                    // handled there.
                    runOnUiThread {
                        if (response.isSuccessful) {

                            Timber.d("updateUserBirthdate call success")

                            val body = response.body()

                            // A successful HTTP reply can still carry an error flag in its body; a
                            // null body counts as success.
                            if (body != null && body.error) {
                                //request completed with error

                                val msg = body.msg
                                showTextViewErrorMsg(msg)

                            } else {
                                //request success

                                showSuccessAndSaveData(userBirthday)
                            }

                        } else {

                            Timber.d("updateUserBirthdate call error")

                            val msgConnectionError = getString(R.string.sorry_connection_error)
                            showTextViewErrorMsg(msgConnectionError)
                        }

                        dismissProgressDialog()
                    }

                } catch (e: IOException) {

                    // Only IOException is caught here; it shows the same message as an
                    // unsuccessful HTTP reply.
                    runOnUiThread {
                        val msgConnectionError = getString(R.string.sorry_connection_error)
                        showTextViewErrorMsg(msgConnectionError)

                        dismissProgressDialog()
                    }

                }

            }
        }
    }

    /**
     * The session is updated before the dialog appears, so the local copy changes even if the user
     * never taps OK.
     */
    private fun showSuccessAndSaveData(userBirthday: String) {
        //update fields locally

        session.userBirthday = userBirthday

        session.updateEditableSessionValues()

        //show message success
        MaterialAlertDialogBuilder(this@EditProfileUserBirthdayActivity)
                .setTitle(getString(R.string.success))
                .setMessage(getString(R.string.data_saved))
                .setPositiveButton(getString(R.string.ok)) { dialogInterface, i ->

                    dialogInterface.dismiss()

                    //save data and finish page
                    saveDataAndFinish(userBirthday)
                }
                .show()

    }

    /**
     * Reached only from OK in the success dialog; the caller receives the new date under the
     * "userBirthday" extra with RESULT_OK.
     */
    private fun saveDataAndFinish(
        userBirthday: String
    ) {
        val intent = Intent()
        intent.putExtra("userBirthday", userBirthday)
        setResult(RESULT_OK, intent)

        finish()
    }

    private fun closeKeyboard() {
        //close keyboard
        val view = edittextUserBirthday
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows server and connection messages in the page's own text view, while showError uses a
     * snackbar.
     */
    private fun showTextViewErrorMsg(msg: String) {
        val textViewError = findViewById<TextView>(R.id.textview_error)

        textViewError.text = msg
        textViewError.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        val textViewError = findViewById<TextView>(R.id.textview_error)
        textViewError.visibility = View.GONE
    }

    private fun showError(error: String) {
        val view = findViewById<View>(android.R.id.content)
        Snackbar.make(view, error, Snackbar.LENGTH_SHORT).show()
    }

    private fun showProgressDialog() {
        val builder = AlertDialog.Builder(this@EditProfileUserBirthdayActivity)

        builder.setView(R.layout.alert_dialog_progress_saving)

        builder.setCancelable(false)

        progressDialog = builder.create()

        progressDialog.show()
    }

    /**
     * Called only after showProgressDialog has run, because the property is lateinit and reading
     * it earlier would throw.
     */
    private fun dismissProgressDialog() {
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
