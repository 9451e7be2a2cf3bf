/*
 * Lets a signed-in user change the account email by sending the new address with their password to
 * the server. onCreate closes the screen at once when no session exists; otherwise it fills the
 * form from the stored email. The save button runs local checks, sends the request on the IO
 * dispatcher, then returns to the UI thread to show the result. On success the session is updated,
 * a dialog confirms, and its OK button hands the new address back to the caller under the extra
 * "userEmail" with RESULT_OK. The progress dialog field is shared by the request path and
 * onDestroy.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.Activity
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
import com.obdelia.reader.ws.retrofit.response.GeneralResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import retrofit2.Response
import timber.log.Timber

class EditAccountUserEmailActivity : AppCompatActivity() {

    private lateinit var session: Session
    private lateinit var editTextUserEmail: TextInputEditText
    private lateinit var editTextUserPassword: TextInputEditText
    private lateinit var progressDialog: Dialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_user_email)
        setUpToolbar()
        session = Session.getInstance(this)
        // Finishing before setForm means the form and its session-backed email are never set up
        // without a session; the toolbar was already set.
        if(!session.doesSessionExist()){
            finish()
            return
        }
        setForm()
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }


    /**
     * Any menu item, the up arrow included, closes the screen without calling setResult, so the
     * caller gets RESULT_CANCELED.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }


    private fun setForm(){
        editTextUserEmail = findViewById(R.id.edittext_user_email)
        // Longer input, pasted text included, is cut to 254 characters by the filter.
        editTextUserEmail.filters = arrayOf(InputFilter.LengthFilter(254))
        editTextUserEmail.setText(session.email)
        editTextUserPassword = findViewById(R.id.edittext_user_password)
        editTextUserPassword.filters = arrayOf(InputFilter.LengthFilter(100))
        val buttonSave = findViewById<Button>(R.id.button_save)
        buttonSave.setOnClickListener {
            requestSave()
        }
    }

    private fun requestSave(){
        closeKeyboard()
        // This check runs before the old error text is hidden, so a stale server message stays
        // visible next to the snackbar.
        if(!NetworkState.isConnectionAvailable(this)){
            showError(getString(R.string.no_connection))
            return
        }
        hideTextViewErrorMsg()
        val textInputLayoutEmail = findViewById<TextInputLayout>(R.id.textinput_user_email)
        val textInputLayoutPassword = findViewById<TextInputLayout>(R.id.textinput_user_password)
        // Only the email is trimmed; the password is sent exactly as typed, spaces included.
        val userEmail = editTextUserEmail.text.toString().trim()
        val userPassword = editTextUserPassword.text.toString()
        textInputLayoutEmail.error = null
        textInputLayoutPassword.error = null
        // Both fields are checked so both can show errors at once, and the request is sent only
        // when neither is empty. For example, an empty email with password "x" shows the email
        // error and sends nothing.
        var isValidEmail = true
        if(userEmail.isEmpty()){
            isValidEmail = false
            textInputLayoutEmail.error = getString(R.string.email) + " " + getString(R.string.missing)
        }
        if(userPassword.isEmpty()){
            textInputLayoutPassword.error = getString(R.string.password) + " " + getString(R.string.missing)
        } else if(isValidEmail){
            showProgressDialog()
            // lifecycleScope cancels this coroutine when the activity is destroyed, and only
            // IOException is caught here.
            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val ws = WS.create(applicationContext)
                    val userId = session.userId
                    val response: Response<GeneralResponse> = ws.updateUserEmail(
                        userId,
                        userEmail,
                        userPassword
                    )
                    runOnUiThread {
                        if(response.isSuccessful){
                            Timber.d("updateUserEmail call success")
                            val updateUserEmailResponse: GeneralResponse? = response.body()
                            // An HTTP success with a null body counts as success; only a body
                            // whose error flag is true shows the server's msg.
                            if(updateUserEmailResponse != null && updateUserEmailResponse.error){
                                showTextViewErrorMsg(updateUserEmailResponse.msg)
                            } else {
                                showSuccessAndSaveData(userEmail)
                            }
                        } else {
                            Timber.d("updateUserEmail call error")
                            showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                        }
                        // The dialog is dismissed only after the outcome is shown, in both the
                        // success and the HTTP-error branches.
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

    private fun showSuccessAndSaveData(userEmail: String){
        // The session is saved before the dialog appears, so the stored email changes even if the
        // user leaves without pressing OK.
        session.email = userEmail
        session.updateEditableSessionValues()
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.success))
            .setMessage(getString(R.string.data_saved))
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                // The result reaches the caller only through OK; closing the dialog another way
                // sets no result.
                saveDataAndFinish(userEmail)
            }
            .show()
    }

    private fun saveDataAndFinish(userEmail: String){
        val intent = Intent()
        intent.putExtra("userEmail", userEmail)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun closeKeyboard() {
        // The password field's window token is used, and the keyboard is hidden whichever field
        // has focus, since both share one window.
        val imm = editTextUserPassword.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (imm != null) {
            imm.hideSoftInputFromWindow(editTextUserPassword.windowToken, 0)
        }
    }


    private fun showTextViewErrorMsg(msg: String){
        val textviewError = findViewById<TextView>(R.id.textview_error)
        textviewError.text = msg
        textviewError.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg(){
        val textviewError = findViewById<TextView>(R.id.textview_error)
        textviewError.visibility = View.GONE
    }

    private fun showError(error: String){
        Snackbar.make(findViewById(android.R.id.content), error, Snackbar.LENGTH_SHORT).show()
    }

    private fun showProgressDialog(){
        // A new dialog is built on each save and replaces the field's earlier one. Making it not
        // cancelable keeps the user from dismissing it while the request runs.
        progressDialog = AlertDialog.Builder(this)
            .setView(R.layout.alert_dialog_progress_saving)
            .setCancelable(false)
            .create()
        progressDialog.show()
    }

    private fun dismissProgressDialog(){
        // The isShowing check lets this run harmlessly on a dialog that is already gone. The
        // lateinit field is always set here, because showProgressDialog runs before any dismiss.
        if(progressDialog.isShowing)
            progressDialog.dismiss()
    }

    /**
     * The isInitialized check is needed because the dialog exists only after a save has reached
     * the request.
     */
    override fun onDestroy() {
        // The request is cancelled with the screen, so its reply no longer dismisses the dialog.
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        super.onDestroy()
    }


}
