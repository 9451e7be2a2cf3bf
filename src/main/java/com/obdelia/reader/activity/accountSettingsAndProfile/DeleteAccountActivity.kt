/*
 * Deletes the signed-in user's account in two server calls behind a password form. The delete
 * button starts step 1, which checks the password field and sends it on an IO coroutine; the reply
 * is handled back on the UI thread. A successful step 1 opens a confirmation dialog, and for
 * banned accounts a second warning as well. Accepting sends step 2 with the same stored password,
 * and success ends in a dialog whose OK button clears the session and opens the login screen. Step
 * 1 sets userPassword and banned, and the dialogs and step 2 read them later.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.activity.LoginActivity
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.readium.r2.customapp.utils.network.NetworkState

import timber.log.Timber

/**
 * Delete Account Screen
 */
class DeleteAccountActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate; its userId goes into every delete request.
     */
    private lateinit var session: Session
    /**
     * A new dialog is assigned on each showProgressDialog call. dismissProgressDialog relies on
     * that call having run first, which the request flow keeps.
     */
    private lateinit var progressDialog: AlertDialog
    /**
     * Read from the field only during step 1 and reused unchanged for step 2, so edits made after
     * step 1 never reach the second call.
     */
    private var userPassword: String = ""
    /**
     * Comes from the step 1 reply and picks whether the second warning dialog appears. It stays
     * false when the reply body is null.
     */
    private var banned: Boolean = false

    // Form elements
    private lateinit var editTextUserPassword: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_delete)

        setUpToolbar()

        session = Session.getInstance(this)

        // Check session exists
        if (!session.doesSessionExist()) {
            // finish() does not stop onCreate, so the return is needed to keep setForm from
            // running without a session.
            finish()
            return
        }

        setForm()
    }

    // ====================
    // Toolbar
    // ====================

    private fun setUpToolbar() {
        setSupportActionBar(findViewById(R.id.app_bar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Any menu item, including the home/up arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    // ====================
    // Form
    // ====================

    private fun setForm() {
        // Get all elements
        editTextUserPassword = findViewById(R.id.edittext_user_password)
        // Limits the password to 100 characters.
        editTextUserPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))

        // Set layout functionalities
        findViewById<Button>(R.id.button_delete).setOnClickListener{ requestDelete() }
    }

    // ====================
    // Request Delete Account
    // ====================
    private fun requestDelete(step: Int = Delete.STEP_1) {
        closeKeyboard()

        // Returns before the old error text is hidden, so an earlier message stays on screen next
        // to the snackbar.
        if (!NetworkState.isConnectionAvailable(this)) {
            showError(getString(R.string.no_connection))
            return
        }

        hideTextViewErrorMsg()

        // If step 1, validate input fields
        var execute = false
        // Only step 1 reads and checks the field. Step 2 skips this because the password was
        // already captured.
        if (step == Delete.STEP_1) {
            val textInputUserPassword = findViewById<TextInputLayout>(R.id.textinput_user_password)

            userPassword = editTextUserPassword.text.toString()

            // Clears the error from any earlier attempt before checking again.
            textInputUserPassword.error = null

            // Required
            if (userPassword.isEmpty()) {
                // For an empty field, execute stays false, so no progress dialog appears and no
                // request is sent.
                textInputUserPassword.error = getString(R.string.password) + " " + getString(R.string.missing)
            } else {
                execute = true
            }
        } else {
            execute = true
        }

        if (execute) {
            showProgressDialog()

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val ws = WS.create(applicationContext)
                    val response = ws.deleteUserAccount(
                        session.userId,
                        userPassword,
                        step
                    )

                    // Manipulate ws data only in MAIN thread
                    runOnUiThread {
                        // A non-2xx HTTP status goes to the generic connection error below, while
                        // a 2xx reply with error true shows the server's own message.
                        if (response.isSuccessful) {
                            Timber.d( "deleteUserAccount call success")

                            val responseDecoded = response.body()
                            // A null body does not count as an error and falls through to the
                            // success branch.
                            if (responseDecoded != null && responseDecoded.error) {
                                // Show field errors, if any
                                showTextViewErrorMsg(responseDecoded.msg)
                            } else {
                                if (step == Delete.STEP_1) {
                                    // A null body gives false here, so only the first confirmation
                                    // is shown.
                                    banned = responseDecoded?.banned ?: false

                                    // Show modal confirmation
                                    showDeleteAccountAlertOne()
                                } else {
                                    // Show success and logout
                                    // The account is gone even when the answer carries no message.
                                    showSuccessAndLogout(responseDecoded?.msg)
                                }
                            }
                        } else {
                            Timber.d( "deleteUserAccount call error")

                            showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                        }

                        // Runs after both the success and failure branches, so the blocking dialog
                        // is always removed once a reply arrives.
                        dismissProgressDialog()
                    }
                } catch (e: IOException) {
                    // Network failures thrown as IOException show the same message as an
                    // unsuccessful HTTP status.
                    runOnUiThread {
                        // Show error
                        showTextViewErrorMsg(getString(R.string.sorry_connection_error))

                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    /**
     * Cancelling only closes the dialog. The form stays open, and pressing delete again restarts
     * at step 1.
     */
    private fun showDeleteAccountAlertOne() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.delete_account_alert_one_title))
            .setMessage(getString(R.string.delete_account_alert_one_msg))
            .setPositiveButton(getString(R.string.delete_account_alert_accept)) { dialog, _ ->
                dialog.dismiss()

                if (banned) {
                    showDeleteAccountAlertTwo()
                } else {
                    requestDelete(Delete.STEP_2)
                }
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * Shown only when step 1 reported banned. Accepting it sends step 2.
     */
    private fun showDeleteAccountAlertTwo() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.delete_account_alert_two_title))
            .setMessage(getString(R.string.delete_account_alert_two_msg))
            .setPositiveButton(getString(R.string.delete_account_alert_accept)) { dialog, _ ->
                dialog.dismiss()

                // Request second delete
                requestDelete(Delete.STEP_2)
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    /**
     * A null msg leaves the dialog with only its title. Logout happens only through the OK button.
     */
    private fun showSuccessAndLogout(msg: String?) {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.success))
            .setMessage(msg)
            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                dialog.dismiss()

                // Logout
                logout()
            }
            .show()
    }

    // ====================
    // Logout
    // ====================
    private fun logout() {
        // The session is cleared before the login screen starts, so that screen opens with no
        // signed-in user.
        Session.getInstance(this).unsetSession()

        // Go to login screen
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back cannot
            // return to the account screens.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        })

        finish()
    }

    // ====================
    // UI
    // ====================

    private fun closeKeyboard() {
        // The password field's window token is used to hide the keyboard before validation or the
        // request.
        val view = editTextUserPassword
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * A null message leaves the error view visible but empty.
     */
    private fun showTextViewErrorMsg(msg:String?) {
        val textViewError = findViewById<TextView>(R.id.textview_error)
        textViewError.text = msg
        textViewError.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        findViewById<TextView>(R.id.textview_error).visibility = View.GONE
    }

    private fun showError(error: String) {
        Snackbar.make(findViewById<View>(android.R.id.content), error, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * A fresh dialog is built on each call. It cannot be cancelled, so the user cannot dismiss it
     * while the request runs.
     */
    private fun showProgressDialog() {
        val builder = AlertDialog.Builder(this)
        val inflater: LayoutInflater = layoutInflater
        val dialogLayout: View = inflater.inflate(R.layout.alert_dialog_progress, null)

        // The safe call keeps the layout's default text if the view is missing.
        dialogLayout.findViewById<TextView>(R.id.loading_msg)?.let {
            it.text = getString(R.string.processing)
        }

        builder
            .setView(dialogLayout)
            .setCancelable(false)

        progressDialog = builder.create()

        progressDialog.show()
    }

    private fun dismissProgressDialog() {
        // The isShowing check avoids dismissing a dialog that is already closed.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
}
