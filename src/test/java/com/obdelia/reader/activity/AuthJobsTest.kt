/*
 * Robolectric tests that drive the login, sign-up and bookshelf screens against the local test
 * backend. The backend starts once per class, and each test begins with fresh app state. When one
 * screen starts another, the test reads the started intent from the shadow's nextStartedActivity
 * and builds the next activity from it. Backend replies arrive off the main thread, so tests wait
 * with TestApp.waitFor, which keeps idling the main looper until a condition holds.
 */
package com.obdelia.reader.activity

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.TestApp
import com.obdelia.reader.session.Session
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Signing up and logging out, through the screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {

    companion object {
        @BeforeClass @JvmStatic fun startBackend() = TestApp.startBackend()
        @AfterClass @JvmStatic fun stopBackend() = TestApp.stopBackend()
    }

    @Before
    fun setUp() = TestApp.freshState()

    /**
     * The test taps the login screen's sign-up link and builds SignUpActivity from the intent it
     * started, so it follows the real navigation.
     */
    private fun signUpScreen(): SignUpActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.textview_sign_up).performClick()
        return Robolectric.buildActivity(SignUpActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    /**
     * Fills every field, sets the privacy box, then taps sign-up in one step, so each call submits
     * the form once.
     */
    private fun fill(a: Activity, username: String, email: String, password: String, confirm: String, privacy: Boolean) {
        a.findViewById<EditText>(R.id.edittext_username).setText(username)
        a.findViewById<EditText>(R.id.edittext_email).setText(email)
        a.findViewById<EditText>(R.id.edittext_password).setText(password)
        a.findViewById<EditText>(R.id.edittext_confirm_password).setText(confirm)
        a.findViewById<CheckBox>(R.id.checkBox_privacy).isChecked = privacy
        a.findViewById<View>(R.id.button_sign_up).performClick()
    }

    /**
     * Gives null when the field shows no error.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun signUpCreatesTheUserAndOpensTheBooksWithTheUserInTheDrawer() {
        val signUp = signUpScreen()
        // the privacy link opens the policy through the manifest's deep link
        val privacy = signUp.findViewById<TextView>(R.id.textView_privacy)
        (privacy.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(privacy) }
        val link = shadowOf(signUp).nextStartedActivity
        // Resolving through the package manager checks that the manifest's intent filter sends the
        // link to PrivacyActivity, rather than relying on a component set in the intent.
        assertEquals(PrivacyActivity::class.java.name, signUp.packageManager.resolveActivity(link, 0)!!.activityInfo.name)

        fill(signUp, "dave", "dave@example.org", "secret1", "secret1", privacy = true)
        // Sign-up finishes only after the backend replies, so the test waits instead of checking
        // at once.
        TestApp.waitFor { signUp.isFinishing }

        val books = shadowOf(signUp).nextStartedActivity
        assertEquals(BooksActivity::class.java.name, books.component!!.className)
        // The drawer header must show the user that sign-up stored, which shows the session
        // reached BooksActivity.
        val header = Robolectric.buildActivity(BooksActivity::class.java, books).setup().get()
            .findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("dave", header.findViewById<TextView>(R.id.textView_username).text.toString())
        assertEquals("dave@example.org", header.findViewById<TextView>(R.id.textView_email).text.toString())
    }

    @Test
    fun signUpRefusesAnUnacceptedPolicyThenBadFormatsAndSendsNothing() {
        val signUp = signUpScreen()
        // The username has a symbol, the password is short and the confirmation differs, but the
        // unticked box is the only error reported.
        fill(signUp, "a!", "dave@example.org", "abc", "abd", privacy = false)
        assertEquals(View.VISIBLE, signUp.findViewById<View>(R.id.textview_privacy_error).visibility)
        // the format checks wait for the box to be ticked
        assertNull(error(signUp, R.id.textinput_username))

        // The same bad values with the box ticked now produce one error per field, and the privacy
        // message is hidden again.
        fill(signUp, "a!", "dave@example.org", "abc", "abd", privacy = true)
        assertEquals(signUp.getString(R.string.username_format_error), error(signUp, R.id.textinput_username))
        assertEquals(signUp.getString(R.string.password_lenght_error), error(signUp, R.id.textinput_password))
        assertEquals(signUp.getString(R.string.confirm_password_error), error(signUp, R.id.textinput_confirm_password))
        assertEquals(View.GONE, signUp.findViewById<View>(R.id.textview_privacy_error).visibility)
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun assertLoggedOut(books: BooksActivity) {
        assertTrue(books.isFinishing)
        val login = shadowOf(books).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The clear-task bit must be set, so the login screen replaces the whole back stack.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        Session.session = null   // read back from the preferences, as at a new start
        assertFalse(Session.getInstance(books).doesSessionExist())
    }

    @Test
    fun logoutFromTheDrawerClearsTheSessionAndReturnsToTheLogIn() {
        TestApp.signIn()
        val books = Robolectric.buildActivity(BooksActivity::class.java).setup().get()
        // Runs the drawer's logout item as if it were tapped.
        books.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
        assertLoggedOut(books)
    }

    @Test
    fun aSessionTheServerNoLongerKnowsLogsOutThroughTheLogoutBroadcast() {
        // the bookshelf's download of all books gets 401 and broadcasts BROADCAST_ACTION_LOGOUT
        Session.getInstance(TestApp.app).setSession("999", "gone", "gone@example.org", "", "key")
        val books = Robolectric.buildActivity(BooksActivity::class.java).setup().get()
        // The logout broadcast comes only after the backend answers, so the test waits for the
        // bookshelf to finish.
        TestApp.waitFor { books.isFinishing }
        assertLoggedOut(books)
    }
}
