/*
 * Runs the sign-in screen: it validates the typed username and password, sends them through WS on
 * a background coroutine and, on a successful reply, stores the returned user in Session and opens
 * BooksActivity. If a session already exists when the screen is created, it goes straight to the
 * books. Results return to the UI thread through runOnUiThread, which updates the error text view
 * and closes the modal progress dialog shown before the request. Side links open password recovery
 * in a browser, the sign-up screen or a help dialog offering an email chooser.
 */
package com.obdelia.reader.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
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

class LoginActivity : AppCompatActivity() {

    private lateinit var progressDialog: Dialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        //Gradient
        val gradient = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(
                ContextCompat.getColor(this, R.color.gradientBlueEnd),
                ContextCompat.getColor(this, R.color.gradientBlueEnd),
                ContextCompat.getColor(this, R.color.gradientBlueEnd),
                ContextCompat.getColor(this, R.color.gradientBlueStart)
            )
        )
        // The three end-colour stops come before the start colour, so the end colour fills the top
        // two thirds and blends into the start colour only in the bottom third.
        findViewById<View>(R.id.main_view).background = gradient


        //Limit username size
        val username = findViewById<TextInputEditText>(R.id.edittext_username)
        // Typing stops at 100 characters; the password field below gets the same cap.
        username.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))

        //Limit password size
        val password = findViewById<TextInputEditText>(R.id.edittext_password)
        password.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))


        findViewById<TextView>(R.id.textview_recovery_password).setOnClickListener {
            goToRecoveryPassword()
        }

        findViewById<TextView>(R.id.textview_sign_up).setOnClickListener {
            goToSignUp()
        }

        findViewById<TextView>(R.id.textview_help).setOnClickListener {
            showHelp()
        }

        findViewById<Button>(R.id.button_login).setOnClickListener {
            requestLogin()
        }


        // Runs after every listener is attached and finishes this screen at once when a session
        // exists.
        checkIfSessionExist()
    }

    private fun goToRecoveryPassword() {
        val forgotPasswordIntent = Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://forums.reader.example/app.php/user/forgot_password"))
        startActivity(forgotPasswordIntent)
    }

    private fun goToSignUp() {
        val intent = Intent(this, SignUpActivity::class.java)
        startActivity(intent)
    }

    private fun showHelp() {
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.help_title))
            .setMessage(getString(R.string.help_msg))
            .setPositiveButton(getString(R.string.send_email)) { dialog, _ ->

                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "text/plain"
                // EXTRA_EMAIL takes a String array of recipients; the chooser lets the user pick
                // the mail app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@reader.example"))
                startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)))

                dialog.dismiss()
            }
            .setNegativeButton(getString(R.string.cancel), null)
            .show()
    }

    //Go to Books Activity
    private fun goToBooks() {
        val intent = Intent(this, BooksActivity::class.java)
        startActivity(intent)
    }

    private fun checkIfSessionExist() {
        val sessionObj = Session.getInstance(this)

        if (sessionObj.doesSessionExist()) {
            goToBooks()
            finish()
        }
    }

    private fun closeKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With nothing focused, a throwaway View stands in so there is always a View to read a
        // window token from.
        val currentView = currentFocus ?: View(this)
        try {
            inputManager.hideSoftInputFromWindow(currentView.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun showSimpleMsg(msg: String) {
        val container = findViewById<View>(R.id.main_view)
        Snackbar.make(container, msg, Snackbar.LENGTH_SHORT).show()
    }

    private fun showToastMsg(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }


    /**
     * Stops early with a snackbar when there is no connection; otherwise it clears old errors,
     * validates both fields and, only if both are non-empty, shows the progress dialog and
     * launches the request.
     */
    private fun requestLogin() {

        closeKeyboard()

        if (!NetworkState.isConnectionAvailable(this)) {
            val msg = getString(R.string.no_connection)
            showSimpleMsg(msg)
            return
        }

        hideTextViewErrorMsg()

        val username_til = findViewById<TextInputLayout>(R.id.textinput_username)
        val username_edt = findViewById<TextInputEditText>(R.id.edittext_username)

        val password_til = findViewById<TextInputLayout>(R.id.textinput_password)
        val password_edt = findViewById<TextInputEditText>(R.id.edittext_password)

        // Only the username is trimmed, so a username of spaces is reported missing while a
        // password of spaces counts as filled.
        val username = username_edt.text!!.toString().trim()
        val password = password_edt.text!!.toString()

        // Errors from the previous attempt are cleared first, so only the fields failing this
        // attempt show one.
        username_til.error = null
        password_til.error = null

        var everythingIsValid = true

        if (username.isEmpty()) {
            username_til.error = getString(R.string.login_username) + " " + getString(R.string.missing)
            everythingIsValid = false
        }

        if (password.isEmpty()) {
            password_til.isErrorEnabled = true
            password_til.error = getString(R.string.password) + " " + getString(R.string.missing)
            everythingIsValid = false
        }


        if (everythingIsValid) {

            showProgressDialog(getString(R.string.validating))

            val activity = this
            // The network call runs on the IO dispatcher; each view change and the dialog
            // dismissal are posted back with runOnUiThread.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = WS.create(applicationContext).loginUser(username, password)
                    activity.runOnUiThread {
                        if (response.isSuccessful) {
                            Timber.d("loginUser call success")
                            val loginResponse = response.body()

                            // A missing body or missing msg is shown as a connection error;
                            // otherwise the server's error flag decides between showing its msg
                            // and logging in.
                            if (loginResponse?.msg == null) {
                                showTextViewErrorMsg(getString(R.string.sorry_connection_error))
                            } else if (loginResponse.error) {
                                showTextViewErrorMsg(loginResponse.msg)
                            } else {
                                val msg = loginResponse.msg
                                val user = loginResponse.user
                                user.print()

                                // The session is stored before doLogin leaves for the books
                                // screen.
                                Session.getInstance(applicationContext)
                                    .setSession(
                                        user.userId,
                                        user.username,
                                        user.userEmail,
                                        user.userBirthday,
                                        user.userKey
                                    )

                                doLogin(msg)
                            }

                        } else {
                            Timber.d("loginUser call error")
                            val msg = getString(R.string.sorry_connection_error)
                            showTextViewErrorMsg(msg)
                        }
                        // Runs after both the success and the HTTP-error branches, so the dialog
                        // closes whichever way the response went.
                        dismissProgressDialog()
                    }

                } catch (e: IOException) {
                    activity.runOnUiThread {
                        val msg = getString(R.string.sorry_connection_error)
                        showTextViewErrorMsg(msg)
                        dismissProgressDialog()
                    }
                }
            }
        }
    }

    private fun showTextViewErrorMsg(msg: String) {
        val textViewMsg = findViewById<TextView>(R.id.textview_error)
        textViewMsg.text = msg
        textViewMsg.visibility = View.VISIBLE
    }

    private fun hideTextViewErrorMsg() {
        val textViewMsg = findViewById<TextView>(R.id.textview_error)
        textViewMsg.visibility = View.GONE
    }

    /**
     * Shows the server's message as a toast, then replaces this screen with the books list.
     */
    private fun doLogin(msg: String) {
        showToastMsg(msg)
        goToBooks()
        finish()
    }

    //----------------------------------------------------------------------------------------------
    //----------------------------Alert Dialog Show Progress----------------------------------------
    //----------------------------------------------------------------------------------------------

    private fun showProgressDialog(msg: String) {

        // Builds a new non-cancelable dialog from the progress layout on each call and keeps it in
        // progressDialog for dismissProgressDialog.
        val inflater = this.layoutInflater
        val dialogView = inflater.inflate(R.layout.alert_dialog_progress, null)
        val loadingMsg = dialogView.findViewById<TextView>(R.id.loading_msg)
        loadingMsg?.text = msg

        val builder = AlertDialog.Builder(this)
            .setView(dialogView)
            .setCancelable(false)

        progressDialog = builder.create()

        progressDialog.show()
    }

    /**
     * progressDialog is lateinit, so this relies on showProgressDialog having run first, which
     * holds for both calls in this file.
     */
    private fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }
    //----------------------------------------------------------------------------------------------

}
