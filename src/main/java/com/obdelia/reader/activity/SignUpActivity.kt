/*
 * Registers a new user: the form is checked on the device, the data is sent to a web service, and
 * the screen closes on success. onCreate caps the field lengths, makes the privacy-policy link
 * tappable and wires the button to requestSignUp. requestSignUp checks the fields in two passes.
 * The first flags empty fields and an unticked privacy box; the second checks formats only when
 * nothing is missing. It then shows a progress dialog and calls the service on a background
 * coroutine. Results come back through runOnUiThread, which either shows an error or saves a
 * session and calls doLogin.
 */
package com.obdelia.reader.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputFilter
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.readium.r2.customapp.utils.network.NetworkState

import timber.log.Timber

/**
 *
 * Crea un usuario.
 *
 */
class SignUpActivity : AppCompatActivity() {

    /**
     * Set by showProgressDialog and read by dismissProgressDialog. A dialog must be shown before
     * any dismissal, or reading this lateinit field throws.
     */
    private lateinit var progressDialog : Dialog

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        val edittextUsername : TextInputEditText = findViewById(R.id.edittext_username)
        // Twenty characters matches the upper username bound checked in requestSignUp. The email
        // cap of 254 is the only email rule besides being non-empty.
        edittextUsername.filters = (arrayOf(InputFilter.LengthFilter( 20)))

        val edittextPassword : TextInputEditText = findViewById(R.id.edittext_password)
        edittextPassword.filters = (arrayOf(InputFilter.LengthFilter( 100)))

        val edittextConfPass : TextInputEditText = findViewById(R.id.edittext_confirm_password)
        edittextConfPass.filters = (arrayOf(InputFilter.LengthFilter( 100)))

        val edittextEmail : TextInputEditText = findViewById(R.id.edittext_email)
        edittextEmail.filters = (arrayOf(InputFilter.LengthFilter( 254)))

        val checkBox : CheckBox = findViewById(R.id.checkBox_privacy)
        val textView : TextView = findViewById(R.id.textView_privacy)

        // The checkbox has no label of its own; the clickable text of textView_privacy sits beside
        // it instead.
        checkBox.text = ""

        // API 24 and later use the flags overload of Html.fromHtml, and older versions fall back
        // to the one-argument form. The anchor points at a custom-scheme URI.
        textView.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {Html.fromHtml("I agree to the <a href='com.obdelia.reader.privacyactivity://Kode'>PRIVACY POLICY</a>", Html.FROM_HTML_MODE_COMPACT)}
        else {Html.fromHtml("I agree to the <a href='com.obdelia.reader.privacyactivity://Kode'>PRIVACY POLICY</a>")}

        textView.isClickable = true
        // Without LinkMovementMethod the link would display but not react to taps. With it, a tap
        // sends a view intent for the anchor's URI.
        textView.movementMethod = LinkMovementMethod.getInstance()

        findViewById<Button>(R.id.button_sign_up).setOnClickListener { requestSignUp() }
    }


    private fun goToBooks() {
        startActivity(Intent(this, BooksActivity::class.java))
    }

    /**
     * When nothing has focus, a new unattached View is used, so its window token is null. Any
     * exception from hiding the keyboard is only printed.
     */
    private fun closeKeyboard() {
        val inputManager: InputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        var view = currentFocus
        if (view == null) view = View(this)
        try {
            inputManager.hideSoftInputFromWindow(view.windowToken, 0)
        } catch(e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSimpleMsg(msg : String) {
        val mainView = findViewById<View>(R.id.main_view)
        // The Snackbar is anchored to main_view, which must exist in activity_sign_up.
        val snack: Snackbar = Snackbar.make(mainView, msg, Snackbar.LENGTH_SHORT)
        snack.show()
    }

    private fun showToastMsg(msg : String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    private fun requestSignUp() {
        closeKeyboard()

        // With no connection, the method stops here, before earlier field errors are cleared.
        if (!NetworkState.isConnectionAvailable(this)) {
            val msg = getString(R.string.no_connection)
            showSimpleMsg(msg)
            return
        }

        // Hides the server error text left over from a previous attempt.
        hideTextViewErrorMsg()

        val  textInputLayoutUsername : TextInputLayout         = findViewById(R.id.textinput_username)
        val  edittextUsername        : TextInputEditText        = findViewById(R.id.edittext_username)
        val  textInputLayoutPassword : TextInputLayout         = findViewById(R.id.textinput_password)
        val  edittextPassword        : TextInputEditText        = findViewById(R.id.edittext_password)
        val  textInputLayoutConfPass : TextInputLayout         = findViewById(R.id.textinput_confirm_password)
        val  edittextConfPass        : TextInputEditText        = findViewById(R.id.edittext_confirm_password)
        val  textInputLayoutEmail    : TextInputLayout         = findViewById(R.id.textinput_email)
        val  edittextEmail           : TextInputEditText        = findViewById(R.id.edittext_email)
        val  checkPrivacy            : CheckBox                 = findViewById(R.id.checkBox_privacy)
        val  txtViewPrivacyErr       : TextView                 = findViewById(R.id.textview_privacy_error)

        // Username and email are trimmed, but passwords are not, so spaces count toward the
        // password length.
        val  username = edittextUsername.text!!.toString().trim()
        val  password = edittextPassword.text!!.toString()
        val  confPass = edittextConfPass.text!!.toString()
        val  email    = edittextEmail.text!!.toString().trim()

        // Clears every earlier error so that only the problems from this attempt are shown.
        textInputLayoutUsername.error = null
        textInputLayoutPassword.error = null
        textInputLayoutConfPass.error = null
        textInputLayoutEmail.error    = null
        txtViewPrivacyErr.visibility = View.GONE

        // Controla los campos vacios.
        var everythingIsValid = true

        // Each check is independent, so all missing fields are flagged in one pass instead of
        // stopping at the first.
        if (username.isEmpty()) {
            textInputLayoutUsername.error = getString(R.string.sign_up_username) + " " + getString(R.string.missing)
            everythingIsValid = false
        }
        if (password.isEmpty()) {
            textInputLayoutPassword.error = getString(R.string.password) + " " + getString(R.string.missing)
            everythingIsValid = false
        }
        if (confPass.isEmpty()) {
            textInputLayoutConfPass.error = getString(R.string.confirm_password) + " " + getString(R.string.missing)
            everythingIsValid = false
        }
        if (email.isEmpty()) {
            textInputLayoutEmail.error = getString(R.string.email) + " " + getString(R.string.missing)
            everythingIsValid = false
        }
        if (!checkPrivacy.isChecked) {
            txtViewPrivacyErr.visibility = View.VISIBLE
            everythingIsValid = false
        }

        // Format checks run only when nothing is missing, so a "missing" message is never
        // overwritten by a format message.
        if (everythingIsValid) {
            // Controla formatos correctos

            // Test pattern used:
            val pattern = "^[a-zA-Z0-9 \\-+_\\[\\]]*$"
            val regex = pattern.toRegex()
            val result = regex.matches(username)

            if ((username.length < 3) || (username.length > 20) || !result) {
                textInputLayoutUsername.error = getString(R.string.username_format_error)
                everythingIsValid = false
            }

            if (password.length < 6) {
                textInputLayoutPassword.error = getString(R.string.password_lenght_error)
                everythingIsValid = false
            }
            // Runs even when the password is too short, so both the length error and the mismatch
            // error can appear together.
            if (password != confPass) {
                textInputLayoutConfPass.error = getString(R.string.confirm_password_error)
                everythingIsValid = false
            }
        }

        if (everythingIsValid) {

            val msg = getString(R.string.processing)
            showProgressDialog(msg)

            // The network call runs on the IO dispatcher. Every view change inside it goes through
            // runOnUiThread, because views may only be touched on the main thread.
            CoroutineScope(Dispatchers.IO).launch {
                try {

                    val ws = WS.create(applicationContext)

                    val response = ws.createUser( username, password, email)

                    this@SignUpActivity.runOnUiThread {
                        // isSuccessful covers HTTP status codes 200 to 299. Even then, the body
                        // can carry its own error flag.
                        if (response.isSuccessful) {
                            Timber.d("createUser call success")
                            val body = response.body()

                            if (body != null && body.error) {
                                // When the server sets the error flag, its own msg text is shown
                                // and no session is created.
                                showTextViewErrorMsg(body.msg)
                            } else {
                                val session = Session.getInstance(applicationContext)

                                // Stores the user id and key from the response together with the
                                // entered username and email. The fourth argument is an empty
                                // string.
                                session.setSession(
                                    body!!.userId,
                                    username,
                                    email,
                                    "",
                                    body.userKey
                                )
                                doLogin()
                            }
                        } else {
                            // A non-2xx status is reported with the same generic connection
                            // message used for IOException.
                            Timber.d("createUser call error")
                            val msg = getString(R.string.sorry_connection_error)
                            showTextViewErrorMsg(msg)
                        }
                        // Reached after both the success and the status-error branches, so the
                        // progress dialog closes either way.
                        dismissProgressDialog()
                    }
                } catch (e: IOException) {
                    this@SignUpActivity.runOnUiThread {
                        val msg = getString(R.string.sorry_connection_error)
                        showTextViewErrorMsg(msg)
                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    /**
     * A null msg leaves the error text empty but still visible.
     */
    private fun showTextViewErrorMsg(msg : String?) {
        val txtView : TextView = findViewById(R.id.textview_error)
        txtView.text = msg
        txtView.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        val txtView : TextView = findViewById(R.id.textview_error)
        txtView.visibility = View.GONE
    }

    private fun doLogin() {

        val msg = getString(R.string.welcome)
        showToastMsg(msg)

        goToBooks()

        // finish removes this screen, so pressing back from BooksActivity does not return to the
        // sign-up form.
        finish()
    }

    private fun showProgressDialog(msg: String) {
        // Inflated with no parent because the AlertDialog supplies its own container.
        val view = layoutInflater.inflate(R.layout.alert_dialog_progress, null)

        val tvMsg : TextView? = view.findViewById(R.id.loading_msg)
        tvMsg?.text = msg

        val alertDialogBuilder = AlertDialog.Builder(this)
            .setCancelable(false)
            .setView(view)

        // Each call builds a new dialog and replaces the field, so only the latest dialog can be
        // dismissed.
        progressDialog = alertDialogBuilder.create()
        progressDialog.show()
    }

    private fun dismissProgressDialog() {
        // The isShowing check keeps an already closed dialog from being dismissed a second time.
        if (progressDialog.isShowing)
            progressDialog.dismiss()
    }
}
