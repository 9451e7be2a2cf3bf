/*
 * Lets a signed-in user change their password: when no session exists the screen finishes at once,
 * otherwise three length-capped fields are wired to a save button. requestSave hides the keyboard,
 * checks connectivity, validates presence, minimum length and confirmation match, then calls the
 * web service on an IO coroutine with the session's user id and both passwords. Replies return to
 * the main thread through runOnUiThread, where a server-flagged error or a connection failure
 * fills an inline error view, and success shows a dialog that closes the screen. A non-cancelable
 * progress dialog covers the request and is dismissed on each handled outcome and in onDestroy.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.Dialog
import android.content.Context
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
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class EditAccountUserPasswordActivity : AppCompatActivity() {
    /**
     * Created only in showProgressDialog, so dismissProgressDialog relies on being reached only
     * after a save has started.
     */
    private lateinit var progressDialog: Dialog
    private  lateinit var session : Session
    private lateinit var editTextUserNewPassword: TextInputEditText
    private lateinit var editTextUserConfirmPassword: TextInputEditText
    /**
     * Besides supplying the current password, this field's window token is what closeKeyboard uses
     * to hide the soft keyboard.
     */
    private lateinit var editTextUserCurrentPassword: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_account_user_password)
        setUpToolbar()
        session = Session.getInstance(this)
        // Without a session there is no user id to send, so the form and its lateinit fields are
        // never set up.
        if(!session.doesSessionExist()){
            finish()
        } else {
            setForm()
        }
    }

    private fun setUpToolbar(){
        setSupportActionBar(findViewById(R.id.app_bar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Every menu item, including the toolbar's up arrow, simply finishes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean  {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setForm(){
        editTextUserNewPassword = findViewById(R.id.edittext_user_new_password)
        // LengthFilter(100) truncates typed or pasted text beyond 100 characters, so no field can
        // exceed that length.
        editTextUserNewPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        editTextUserConfirmPassword = findViewById(R.id.edittext_user_confirm_password)
        editTextUserConfirmPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        editTextUserCurrentPassword = findViewById(R.id.edittext_user_current_password)
        editTextUserCurrentPassword.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        findViewById<Button>(R.id.button_save).setOnClickListener {
            requestSave()
        }
    }

    private fun requestSave(){
        closeKeyboard()
        if(NetworkState.isConnectionAvailable(this)){
            // Hides any server or connection message left from an earlier attempt before this one
            // is validated.
            hideTextViewErrorMsg()
            val textInputUserNewPassword = findViewById<TextInputLayout>(R.id.textinput_user_new_password)
            val textInputUserConfirmNewPassword = findViewById<TextInputLayout>(R.id.textinput_user_confirm_password)
            val textInputUserCurrentPassword = findViewById<TextInputLayout>(R.id.textinput_user_current_password)
            val userNewPassword = editTextUserNewPassword.text.toString()
            val userConfirmNewPassword = editTextUserConfirmPassword.text.toString()
            val userCurrentPassword = editTextUserCurrentPassword.text.toString()
            // Clearing the field errors first keeps messages from a previous tap from surviving
            // once that field is fixed.
            textInputUserNewPassword.error = null
            textInputUserConfirmNewPassword.error = null
            textInputUserCurrentPassword.error = null
            // Each empty check clears isValid without returning early, so every empty field gets its
            // own error at once.
            var isValid = true
            if(userNewPassword.isEmpty()){
                textInputUserNewPassword.error = getString(R.string.user_new_password) + " " + getString(R.string.missing)
                isValid = false
            }
            if(userConfirmNewPassword.isEmpty()){
                textInputUserConfirmNewPassword.error = getString(R.string.confirm_password) + " " + getString(R.string.missing)
                isValid = false
            }
            if(userCurrentPassword.isEmpty()){
                textInputUserCurrentPassword.error = getString(R.string.user_current_password) + " " + getString(R.string.missing)
                isValid = false
            }
            // The length and match checks run only when all three fields are filled; isValid is
            // reset, set back to true by a long enough password, and cleared again on a mismatch.
            if(isValid){
                isValid = false
                // With "abc" in both fields only the length error shows; with "abcdef" and
                // "abcdeg" the length passes but the mismatch still fails the save.
                if(userNewPassword.length < 6){
                    textInputUserNewPassword.error = getString(R.string.password_lenght_error)
                } else {
                    isValid = true
                }
                // Plain string equality, so case and trailing spaces count.
                if(userNewPassword != userConfirmNewPassword){
                    textInputUserConfirmNewPassword.error = getString(R.string.confirm_password_error)
                    isValid = false
                }
            }

            if(isValid){
                showProgressDialog()
                // Running in lifecycleScope ties the request to this activity, and the IO
                // dispatcher keeps the blocking call off the main thread.
                lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        val response = WS.create(applicationContext).updateUserPassword(session.userId, userNewPassword, userCurrentPassword)
                        // View and dialog updates must happen on the main thread, so the whole
                        // result is handled inside runOnUiThread.
                        runOnUiThread {
                            if(response.isSuccessful){
                                Timber.d("updateUserPassword call success")
                                val responseResult = response.body()
                                // Only a body with its error flag set shows the server's message;
                                // a successful reply with no body counts as success.
                                if(responseResult != null && responseResult.error){
                                    showTextViewErrorMsg(responseResult.msg)
                                } else {
                                    showSuccess()
                                }
                            } else {
                                Timber.d("updateUserPassword call error")
                                // Any non-success HTTP status is reported with the same generic
                                // connection message as a network failure.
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
        } else {
            // When offline nothing is validated or sent; only a short snackbar is shown.
            showError(getString(R.string.no_connection))
        }
    }

    private fun showSuccess(){
        MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.success))
                .setMessage(getString(R.string.data_saved))
                .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    // The screen closes only after the user acknowledges the success dialog.
                    close()
                }
                .show()
    }

    private fun close(){
        finish()
    }

    private fun closeKeyboard() {
        // The service is cast as nullable, so if it is unavailable the keyboard is simply left as
        // is.
        val imm =
            editTextUserCurrentPassword.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(editTextUserCurrentPassword.windowToken, 0)
    }

    private fun showTextViewErrorMsg(msg : String){
        // One shared error view serves both server messages and connection failures.
        val textViewError = findViewById<TextView>(R.id.textview_error)
        textViewError.text = msg
        textViewError.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg(){
        findViewById<TextView>(R.id.textview_error).visibility = View.GONE
    }

    private fun showError(error: String){
        // The content root is used as the snackbar's anchor because it exists on every layout.
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT).show()
    }

    private fun showProgressDialog() {
        // Non-cancelable so back or outside taps cannot hide it mid-request; each save builds a
        // new dialog and replaces the reference.
        progressDialog = AlertDialog.Builder(this)
                .setView(R.layout.alert_dialog_progress_saving)
                .setCancelable(false)
                .create()
        progressDialog.show()
    }

    private fun dismissProgressDialog(){
        // The isShowing check skips dismissing a dialog that is already hidden.
        if(progressDialog.isShowing)
            progressDialog.dismiss()
    }

    override fun onDestroy() {
        // The request is cancelled with the screen, so its reply no longer dismisses the dialog.
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        super.onDestroy()
    }
}
