/*
 * An Android screen that shows the signed-in user's account settings (username and email, read
 * from the session) and a profile (birthday, favorite book, favorite author, reading goal) loaded
 * from the server. onCreate closes the screen if there is no session. Otherwise it fills the
 * account values from the session, hides the profile view and starts a request on an IO coroutine.
 * The reply is handed back to the UI thread, stored in `user` and the session, and reveals the
 * profile. The email and profile rows open editor activities through result launchers, whose
 * callbacks update the session or `user` and redraw the matching text views.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import com.obdelia.reader.R
import com.obdelia.reader.data.User
import com.obdelia.reader.session.Session
import com.obdelia.reader.ws.retrofit.WS
import com.obdelia.reader.ws.retrofit.response.UserAccountResponse
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.readium.r2.customapp.utils.network.NetworkState
import timber.log.Timber

class AccountSettingsAndProfileActivity: AppCompatActivity() {

    /**
     * Written to whenever email, username or birthday change, each time followed by
     * updateEditableSessionValues().
     */
    private lateinit var session: Session
    /**
     * Set only by setAccountSettingsAndProfile after a non-null server reply. Reading it earlier
     * throws UninitializedPropertyAccessException, so the profile result callbacks check
     * isInitialized first.
     */
    private lateinit var user: User
    /**
     * Stays GONE until the profile request returns a user, so the profile rows cannot be tapped
     * before `user` exists.
     */
    private lateinit var viewProfile: LinearLayout

    /**
     * Launchers are created as field initializers, so they are registered while the activity is
     * being constructed, before it is started, which registerForActivityResult requires.
     */
    private val startForResultEditAccountUserEmailActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // A missing or empty email is ignored. Only the session and the account texts are
            // updated here; `user` is not touched.
            result.data?.getStringExtra("userEmail")?.let { userEmailNew ->
                if (userEmailNew.isNotEmpty()) {
                    session.email = userEmailNew
                    session.updateEditableSessionValues()
                    setAccountSettingsValues()
                }
            }
        }
    }

    private val startForResultEditProfileUserBirthdayActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            result.data?.getStringExtra("userBirthday")?.let { userBirthdayNew ->
                if (userBirthdayNew.isNotEmpty()) {
                    // The birthday goes to the session even when `user` is not yet set, so the
                    // saved value survives until the profile reply arrives.
                    session.userBirthday = userBirthdayNew
                    session.updateEditableSessionValues()
                    // Until the profile request answers (e.g. after the screen was recreated), user
                    // is unset; that answer then carries the saved value.
                    if (!::user.isInitialized) return@registerForActivityResult
                    user.userBirthday = userBirthdayNew
                    setProfileValues()
                }
            }
        }
    }

    private val startForResultEditProfileFavoriteBookActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // getLongExtra falls back to 0, so this is null only when result.data is null. For
            // example, a reply carrying favoriteBook "X" but no id stores id 0 with "X".
            val favoriteBookIdNew = result.data?.getLongExtra("favoriteBookId", 0)
            val favoriteBookNew = result.data?.getStringExtra("favoriteBook")
            if (favoriteBookIdNew != null && favoriteBookNew != null && favoriteBookNew.isNotEmpty()) {
                // As for the birthday, user is unset until the profile request answers.
                if (!::user.isInitialized) return@registerForActivityResult
                user.profile.favoriteBookId = favoriteBookIdNew
                user.profile.favoriteBook = favoriteBookNew
                setProfileValues()
            }
        }
    }

    private val startForResultEditProfileFavoriteAuthorActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // Same rule as the book callback: a missing id becomes 0, and only a null intent or an
            // empty or missing name is rejected.
            val favoriteAuthorIdNew = result.data?.getLongExtra("favoriteAuthorId", 0)
            val favoriteAuthorNew = result.data?.getStringExtra("favoriteAuthor")
            if (favoriteAuthorIdNew != null && favoriteAuthorNew != null && favoriteAuthorNew.isNotEmpty()) {
                if (!::user.isInitialized) return@registerForActivityResult
                user.profile.favoriteAuthorId = favoriteAuthorIdNew
                user.profile.favoriteAuthor = favoriteAuthorNew
                setProfileValues()
            }
        }
    }

    private val startForResultEditProfileReadingGoalActivity = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // Unlike the other fields, an empty reading goal is accepted; only a missing extra or
            // a null intent is skipped.
            val readingGoalNew = result.data?.getStringExtra("readingGoal")
            if (readingGoalNew != null) {
                if (!::user.isInitialized) return@registerForActivityResult
                user.profile.readingGoal = readingGoalNew
                setProfileValues()
            }
        }
    }

    /************** Overrided functions **************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before setUpToolbar and the findViewById calls below.
        setContentView(R.layout.activity_account_settings_and_profile)

        setUpToolbar()

        session = Session.getInstance(this)
        // Without a session, the activity finishes before any lateinit view or user field is
        // touched or any request is made.
        if (!session.doesSessionExist()) {
            finish()
            return
        }

        setAccountSettings()

        viewProfile = findViewById(R.id.view_profile)
        viewProfile.visibility = View.GONE
        getUserAccountSettingsAndProfile()
    }

    private fun setUpToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.app_bar))
        // The `!!` relies on setSupportActionBar having just installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Every menu item, including the Up arrow, closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    /************** Account settings **************/

    private fun setAccountSettings() {
        findViewById<RelativeLayout>(R.id.view_user_email).setOnClickListener { goToEditAccountUserEmail() }
        findViewById<RelativeLayout>(R.id.view_user_password).setOnClickListener { goToEditAccountUserPassword() }
        findViewById<RelativeLayout>(R.id.view_manage_account).setOnClickListener { goToManageAccount() }

        // Shows the cached session values at once, before the server reply may overwrite them.
        setAccountSettingsValues()
    }

    private fun setAccountSettingsValues() {
        findViewById<TextView>(R.id.textview_username).text = session.username
        findViewById<TextView>(R.id.textview_user_email).text = session.email
    }

    private fun goToEditAccountUserEmail() {
        val intent = Intent(this, EditAccountUserEmailActivity::class.java)
        startForResultEditAccountUserEmailActivity.launch(intent)
    }

    private fun goToEditAccountUserPassword() {
        val intent = Intent(this, EditAccountUserPasswordActivity::class.java)
        // Started without a result launcher, so nothing on this screen refreshes when it returns.
        startActivity(intent)
    }

    private fun goToManageAccount() {
        val intent = Intent(this, ManageAccountActivity::class.java)
        startActivity(intent)
    }

    /************** Getting initial account settings and profile **************/

    private fun getUserAccountSettingsAndProfile() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE

        // When offline, the profile view stays hidden and no request is made.
        if (!NetworkState.isConnectionAvailable(this)) {
            showError(getString(R.string.no_connection))
            progressBar.visibility = View.GONE
            return
        }

        // The blocking call runs on Dispatchers.IO. Every view change goes through runOnUiThread,
        // and lifecycleScope ties the coroutine to this activity's lifecycle.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val userId = session.userId
                val userKey = session.userKey
                // userId and userKey from the session identify the caller to the server.
                val response = WS.create(this@AccountSettingsAndProfileActivity).getUserAccountSettingsAndProfile(userId, userKey)
                runOnUiThread {
                    if (response.isSuccessful) {
                        Timber.d("getUserAccountSettingsAndProfile call success")
                        val userAccountResponse: UserAccountResponse? = response.body()
                        // A body with its error flag set shows the server's message. A null body
                        // falls into the else branch with a null user, which
                        // setAccountSettingsAndProfile reports as a connection error.
                        if (userAccountResponse != null && userAccountResponse.error)
                            showError(userAccountResponse.msg)
                        else {
                            val user = userAccountResponse?.user
                            user?.print()
                            setAccountSettingsAndProfile(user)
                        }
                    } else {
                        Timber.d("getUserAccountSettingsAndProfile call error")
                        showError(getString(R.string.sorry_connection_error))
                    }
                    // The spinner is hidden after both the success and the HTTP-error branches.
                    progressBar.visibility = View.GONE
                }
            } catch (e: IOException) {
                // Network failures thrown as IOException show the same message as an HTTP error.
                runOnUiThread {
                    showError(getString(R.string.sorry_connection_error))
                    progressBar.visibility = View.GONE
                }
            }

        }
    }

    private fun setAccountSettingsAndProfile(_user: User?) {
        // A null user keeps the profile hidden and leaves `user` unset.
        if (_user == null) {
            showError(getString(R.string.sorry_connection_error))
            return
        }

        user = _user

        // Server values replace the cached session values before they are saved and shown.
        session.username = user.username
        session.email = user.userEmail
        session.userBirthday = user.userBirthday
        session.updateEditableSessionValues()

        setAccountSettingsValues()
        // Profile listeners and texts are set up before the view is made visible.
        setProfile()

        viewProfile.visibility = View.VISIBLE
    }

    /************** Profile **************/

    private fun setProfile() {
        findViewById<RelativeLayout>(R.id.view_user_birthday).setOnClickListener { goToEditProfileUserBirthday() }
        findViewById<RelativeLayout>(R.id.view_favorite_book).setOnClickListener { goToEditProfileFavoriteBook() }
        findViewById<RelativeLayout>(R.id.view_favorite_author).setOnClickListener { goToEditProfileFavoriteAuthor() }

        // The reading-goal label is formatted with the year from the profile.
        findViewById<TextView>(R.id.textview_tag_reading_goal).text = getString(R.string.reading_goal_year, user.profile.readingGoalYear)
        findViewById<RelativeLayout>(R.id.view_reading_goal).setOnClickListener { goToEditProfileReadingGoal() }

        setProfileValues()
    }

    /**
     * Called by setProfile and by each profile result callback to redraw every field after a
     * change.
     */
    private fun setProfileValues() {
        findViewById<TextView>(R.id.textview_user_birthday).text = user.userBirthday
        findViewById<TextView>(R.id.textview_favorite_book).text = user.profile.favoriteBook
        findViewById<TextView>(R.id.textview_favorite_author).text = user.profile.favoriteAuthor
        findViewById<TextView>(R.id.textview_reading_goal).text = user.profile.readingGoal
    }

    private fun goToEditProfileUserBirthday() {
        val intent = Intent(this, EditProfileUserBirthdayActivity::class.java)
        startForResultEditProfileUserBirthdayActivity.launch(intent)
    }

    private fun goToEditProfileFavoriteBook() {
        val intent = Intent(this, EditProfileFavoriteBookActivity::class.java)
        // The editor receives the current book id, title and shelf count as extras and sends back
        // favoriteBookId and favoriteBook.
        intent.putExtra("favoriteBookId", user.profile.favoriteBookId)
        intent.putExtra("favoriteBook", user.profile.favoriteBook)
        intent.putExtra("numberShelvesBooks", user.profile.numberShelvesBooks)
        startForResultEditProfileFavoriteBookActivity.launch(intent)
    }

    private fun goToEditProfileFavoriteAuthor() {
        val intent = Intent(this, EditProfileFavoriteAuthorActivity::class.java)
        intent.putExtra("favoriteAuthorId", user.profile.favoriteAuthorId)
        intent.putExtra("favoriteAuthor", user.profile.favoriteAuthor)
        startForResultEditProfileFavoriteAuthorActivity.launch(intent)
    }

    private fun goToEditProfileReadingGoal() {
        val intent = Intent(this, EditProfileReadingGoalActivity::class.java)
        // The current goal and its year are passed, and the editor returns readingGoal.
        intent.putExtra("readingGoal", user.profile.readingGoal)
        intent.putExtra("readingGoalYear", user.profile.readingGoalYear)
        startForResultEditProfileReadingGoalActivity.launch(intent)
    }

    /************** Utils **************/

    private fun showError(error : String) {
        // The activity's root content view anchors the Snackbar, so errors can be shown before the
        // profile view is visible.
        val view: View = findViewById(android.R.id.content)
        Snackbar.make(view, error, Snackbar.LENGTH_SHORT).show()
    }

}
