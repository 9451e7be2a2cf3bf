/*
 * Drives LoginActivity under Robolectric against the backend that TestApp starts once for the
 * class, with TestApp.freshState run before each test. The logIn helper fills the two fields and
 * taps the button. The server's answer comes back after the click, so each test then waits on a
 * view or on the activity's finishing flag. Only then does it check what Session holds and which
 * activity was started next.
 */
package com.obdelia.reader.activity

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.TestApp
import com.obdelia.reader.session.Session
import com.obdelia.reader.stubs.StandInServer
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

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    companion object {
        @BeforeClass @JvmStatic fun startBackend() = TestApp.startBackend()
        @AfterClass @JvmStatic fun stopBackend() = TestApp.stopBackend()
    }

    @Before
    fun setUp() = TestApp.freshState()

    /**
     * The username is fixed at alice and only the password varies, so every login in this class is
     * for the same account.
     */
    private fun logIn(activity: LoginActivity, password: String) {
        activity.findViewById<EditText>(R.id.edittext_username).setText("alice")
        activity.findViewById<EditText>(R.id.edittext_password).setText(password)
        activity.findViewById<Button>(R.id.button_login).performClick()
    }

    @Test
    fun aWrongPasswordShowsTheServersMessageThenTheRightOneLogsInAndTheSessionLasts() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(activity, "wrong")
        val error = activity.findViewById<TextView>(R.id.textview_error)
        // The login answer is not there when performClick returns, so waitFor polls until the
        // error view turns visible.
        TestApp.waitFor { error.visibility == View.VISIBLE }
        // The error shows the server's own text verbatim, and a failed login must leave no session
        // behind.
        assertEquals("Wrong username or password.", error.text.toString())
        assertFalse(Session.getInstance(activity).doesSessionExist())

        logIn(activity, "wonderland")
        TestApp.waitFor { activity.isFinishing }
        assertEquals(BooksActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // a new start reads the session back and goes straight to the books
        Session.session = null
        // With the cached instance dropped, Session.getInstance has to rebuild from storage. The
        // new LoginActivity finishes during setup itself, and the user id 42 read back shows the
        // login was persisted, not only held in memory.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(again.isFinishing)
        assertEquals(BooksActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertEquals(42L, Session.getInstance(again).userId)
    }

    @Test
    fun anEmptyAnswerToTheLogInShowsTheConnectionErrorAndKeepsNoSession() {
        // Setting emptyBodyFor to loginUser makes StandInServer answer that call with an empty
        // body, which the activity must treat as a connection error and not as a login.
        StandInServer.emptyBodyFor = "loginUser"
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        logIn(activity, "wonderland")
        val error = activity.findViewById<TextView>(R.id.textview_error)
        TestApp.waitFor { error.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.sorry_connection_error), error.text.toString())
        assertFalse(Session.getInstance(activity).doesSessionExist())
    }

    @Test
    fun loginWithBothFieldsEmptyShowsTwoRequiredErrorsAndCallsNoServer() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        activity.findViewById<Button>(R.id.button_login).performClick()
        // No field was filled; idling the main looper runs anything the click posted before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()

        // Each required-field error is the field's label, a space, then the missing string.
        val missing = " " + activity.getString(R.string.missing)
        assertEquals(activity.getString(R.string.login_username) + missing,
            activity.findViewById<TextInputLayout>(R.id.textinput_username).error)
        assertEquals(activity.getString(R.string.password) + missing,
            activity.findViewById<TextInputLayout>(R.id.textinput_password).error)
        // the call to the server comes after the "validating" dialog, and a log-in goes to the books
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
