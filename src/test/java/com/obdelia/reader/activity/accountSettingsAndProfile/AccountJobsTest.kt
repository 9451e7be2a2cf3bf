/*
 * Covers the account and profile screens reached from AccountSettingsAndProfileActivity. The tests
 * view the server's profile, run each editor that returns a result to the settings screen, and
 * delete an account. Two more check answers that arrive after an activity was destroyed or
 * recreated. settings signs in and waits for the profile view. edit replays the screen-to-editor
 * round trip by hand: it builds the editor from the started intent, saves, confirms, and hands the
 * editor's result back with receiveResult. Several tests clear Session.session to prove a change
 * reached stored data, not only the cached instance.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.obdelia.reader.R
import com.obdelia.reader.TestApp
import com.obdelia.reader.activity.LoginActivity
import com.obdelia.reader.session.Session
import com.obdelia.reader.stubs.StandInServer
import com.obdelia.reader.ws.retrofit.WS
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.util.Locale

/** The account jobs from the drawer's header: view, each edit (back to the settings screen), delete. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    // every job changes the account, so each test starts from the seed
    @Before fun setUp() { TestApp.startBackend(); TestApp.freshState() }
    @After fun tearDown() = TestApp.stopBackend()

    /**
     * Defaults to alice. It waits for the profile view to turn visible, which the tests treat as
     * the server's profile having been shown.
     */
    private fun settings(user: String = "alice", password: String = "wonderland"): Activity {
        TestApp.signIn(user, password)
        val a = Robolectric.buildActivity(AccountSettingsAndProfileActivity::class.java).setup().get()
        TestApp.waitFor { a.findViewById<View>(R.id.view_profile).visibility == View.VISIBLE }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Requests focus first, as typing would, then replaces the whole text.
     */
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).run { requestFocus(); setText(s) }

    /** Taps the positive button of the next dialog after [previous] that has one (not the progress dialog). */
    private fun confirm(previous: Dialog?): Dialog {
        var d: AlertDialog? = null
        // The predicate skips the dialog passed in, any dialog not showing, and any AlertDialog
        // whose positive button is missing or hidden, so a progress dialog shown in between is
        // never tapped. d is set inside the lambda and read once waitFor returns.
        TestApp.waitFor { d = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it !== previous && it.isShowing
            && it.getButton(DialogInterface.BUTTON_POSITIVE)?.visibility == View.VISIBLE }; d != null }
        d!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The click is handed on through the dialog's handler, so the looper is idled before
        // returning.
        shadowOf(Looper.getMainLooper()).idle()
        // Returning the tapped dialog lets calls chain, for example confirm(confirm(null)), each
        // waiting for a dialog other than the last one.
        return d!!
    }

    /** Opens the row's editor with the intent the settings screen starts, lets [fill] edit, saves and confirms;
     *  the editor's result goes back to the settings screen. */
    private fun <T : Activity> edit(settings: Activity, row: Int, editor: Class<T>, fill: (T) -> Unit): T {
        settings.findViewById<View>(row).performClick()
        // The row must start the editor for a result; if it started nothing that way, reading
        // .intent throws.
        val started = shadowOf(settings).nextStartedActivityForResult.intent
        assertEquals(editor.name, started.component!!.className)
        val e = Robolectric.buildActivity(editor, started).setup().get()
        fill(e)
        e.findViewById<View>(R.id.button_save).performClick()
        // Saving asks for confirmation first, and the editor must be finishing once that is
        // confirmed.
        confirm(null)
        assertTrue(e.isFinishing)
        // The editor's recorded result code and intent are passed to the settings screen by hand.
        // The looper is then idled so the screen can update its row.
        shadowOf(settings).receiveResult(started, shadowOf(e).resultCode, shadowOf(e).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return e
    }

    /** Searches as the user types, then taps the row that shows [pick]. */
    private fun searchAndPick(e: Activity, field: Int, query: String, pick: String) {
        // Typing the query triggers the search. Each poll then measures the list and lays it out
        // at 1000 by 2000 pixels, so the RecyclerView has child rows to search.
        type(e, field, query)
        val list = e.findViewById<RecyclerView>(R.id.recycler_view)
        var row: View? = null
        TestApp.waitFor {
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            row = (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { v ->
                v.findViewById<TextView>(if (field == R.id.edittext_favorite_author) R.id.textview_author else R.id.textview_title)
                    ?.text == pick }
            row != null
        }
        row!!.performClick()
    }

    @Test
    fun viewsTheAccountAndProfileFromTheServer() {
        val a = settings()
        assertEquals("alice", text(a, R.id.textview_username))
        assertEquals("alice@example.org", text(a, R.id.textview_user_email))
        assertEquals("1990-04-02", text(a, R.id.textview_user_birthday))
        assertEquals("Salt and Iron", text(a, R.id.textview_favorite_book))
        assertEquals("Elena Marsh", text(a, R.id.textview_favorite_author))
        // The reading goal label is formatted with the current year, so the expectation is built
        // the same way rather than with a fixed year.
        assertEquals(a.getString(R.string.reading_goal_year, LocalDate.now().year), text(a, R.id.textview_tag_reading_goal))
    }

    @Test
    fun editsTheEmailWithThePasswordAndTheSessionKeepsIt() {
        val s = settings()
        edit(s, R.id.view_user_email, EditAccountUserEmailActivity::class.java) {
            type(it, R.id.edittext_user_email, "alice@new.example")
            type(it, R.id.edittext_user_password, "wonderland")
        }
        assertEquals("alice@new.example", text(s, R.id.textview_user_email))
        Session.session = null
        // A fresh Session instance must read the new email back, so the change reached stored
        // session data.
        assertEquals("alice@new.example", Session.getInstance(TestApp.app).email)
    }

    @Test
    fun editsThePassword() {
        // bob's editor is built straight from nextStartedActivity, without the result round trip,
        // because only the server side is checked.
        val s = settings("bob", "builder1")
        s.findViewById<View>(R.id.view_user_password).performClick()
        val e = Robolectric.buildActivity(EditAccountUserPasswordActivity::class.java,
            shadowOf(s).nextStartedActivity).setup().get()
        type(e, R.id.edittext_user_new_password, "newbuild")
        type(e, R.id.edittext_user_confirm_password, "newbuild")
        type(e, R.id.edittext_user_current_password, "builder1")
        e.findViewById<View>(R.id.button_save).performClick()
        confirm(null)
        assertTrue(e.isFinishing)
        // A fresh WS login with the new password must answer with error false.
        assertFalse(runBlocking { WS.create(TestApp.app).loginUser("bob", "newbuild") }.body()!!.error)
    }

    @Test
    fun editsTheBirthdayWithTheDatePicker() {
        val s = settings()
        edit(s, R.id.view_user_birthday, EditProfileUserBirthdayActivity::class.java) {
            it.findViewById<View>(R.id.edittext_user_birthday).performClick()
            (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                // updateDate takes a zero-based month, so 10 is November: 1993, 10, 5 becomes
                // 1993-11-05 below.
                updateDate(1993, 10, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("1993-11-05", text(s, R.id.textview_user_birthday))
        Session.session = null
        assertEquals("1993-11-05", Session.getInstance(TestApp.app).userBirthday)
    }

    @Test
    fun readingGoalOfZeroIsRefusedBeforeAnyCallThenTwentyFiveIsSaved() {
        val s = settings()
        edit(s, R.id.view_reading_goal, EditProfileReadingGoalActivity::class.java) {
            type(it, R.id.edittext_reading_goal, "0")
            // Inside fill, saving 0 must set the 1 to 1000 range error and show no dialog at all,
            // so the value is refused before any call. edit then saves 25.
            it.findViewById<View>(R.id.button_save).performClick()
            assertEquals(it.getString(R.string.reading_goal_range, 1, 1000),
                it.findViewById<TextInputLayout>(R.id.textinput_reading_goal).error)
            assertNull(ShadowDialog.getLatestDialog())
            type(it, R.id.edittext_reading_goal, "25")
        }
        assertEquals("25", text(s, R.id.textview_reading_goal))
    }

    @Test
    fun picksAndSavesAFavouriteAuthorFoundAsTheUserTypes() {
        val s = settings()
        edit(s, R.id.view_favorite_author, EditProfileFavoriteAuthorActivity::class.java) {
            // Typing the three letters mar must bring Mara Quill among the rows.
            searchAndPick(it, R.id.edittext_favorite_author, "mar", "Mara Quill")
        }
        assertEquals("Mara Quill", text(s, R.id.textview_favorite_author))
    }

    @Test
    fun picksAndSavesAFavouriteBookFromTheUsersShelves() {
        val s = settings()
        edit(s, R.id.view_favorite_book, EditProfileFavoriteBookActivity::class.java) {
            searchAndPick(it, R.id.edittext_favorite_book, "the", "The Weight of Rivers")
        }
        assertEquals("The Weight of Rivers", text(s, R.id.textview_favorite_book))
    }

    @Test
    fun deletesABannedAccountAfterTwoConfirmationsAndGoesToTheLogIn() {
        settings("carol", "carol123")
        // ManageAccountActivity is started directly with carol signed in; DeleteAccountActivity is
        // built from the intent its row started.
        val manage = Robolectric.buildActivity(ManageAccountActivity::class.java).setup().get()
        manage.findViewById<View>(R.id.view_delete_account).performClick()
        val d = Robolectric.buildActivity(DeleteAccountActivity::class.java, shadowOf(manage).nextStartedActivity).setup().get()
        type(d, R.id.edittext_user_password, "carol123")
        d.findViewById<View>(R.id.button_delete).performClick()
        // the first confirmation after step 1, the second one (the server answered banned), step 2's message
        confirm(confirm(confirm(null)))
        assertTrue(d.isFinishing)
        // The flow ends on LoginActivity, and after the cached session is dropped, no stored
        // session is left.
        assertEquals(LoginActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        Session.session = null
        assertFalse(Session.getInstance(TestApp.app).doesSessionExist())
    }

    @Test
    fun aSaveAnsweredAfterTheEditorIsDestroyedShowsNoDialogAndLeavesNoneShowing() {
        TestApp.signIn()
        val c = Robolectric.buildActivity(EditProfileReadingGoalActivity::class.java).setup()
        type(c.get(), R.id.edittext_reading_goal, "25")
        // delayMillis holds the answer back 500 ms, so the activity is destroyed while the save is
        // still pending. The 2000 ms sleep outlasts that delay before the looper runs the answer.
        StandInServer.delayMillis = 500
        c.get().findViewById<View>(R.id.button_save).performClick()
        val progress = ShadowDialog.getLatestDialog()
        c.destroy() // e.g. the device is rotated while the request is in flight
        Thread.sleep(2000)
        shadowOf(Looper.getMainLooper()).idle()
        // The progress dialog must still be the newest dialog, so no result dialog was shown for
        // the destroyed editor, and it must no longer be showing.
        assertSame(progress, ShadowDialog.getLatestDialog())
        assertFalse(progress.isShowing)
    }

    @Test
    fun anEditorResultReachingTheRecreatedSettingsScreenBeforeItsProfileDoesNotCrashIt() {
        TestApp.signIn()
        val c = Robolectric.buildActivity(AccountSettingsAndProfileActivity::class.java).setup()
        TestApp.waitFor { c.get().findViewById<View>(R.id.view_profile).visibility == View.VISIBLE }
        c.get().findViewById<View>(R.id.view_reading_goal).performClick()
        val started = shadowOf(c.get()).nextStartedActivityForResult.intent
        c.recreate() // the profile request starts again; the looper has not run its answer yet
        // The result carrying readingGoal 25 reaches the new activity before it has a profile to
        // update. The test passes if the screen later shows its profile without crashing.
        shadowOf(c.get()).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("readingGoal", "25"))
        TestApp.waitFor { c.get().findViewById<View>(R.id.view_profile).visibility == View.VISIBLE }
    }

    @Test
    fun aBirthdayPickedWhereTheLocaleWritesOtherDigitsIsSavedAsAnIsoDate() {
        val s = settings()
        val locale = Locale.getDefault()
        // The default locale is switched to Arabic (Egypt) only around the edit and is restored in
        // finally, so later tests keep their own locale. The saved date must still be the ISO form
        // 1993-11-05.
        Locale.setDefault(Locale("ar", "EG"))
        try {
            edit(s, R.id.view_user_birthday, EditProfileUserBirthdayActivity::class.java) {
                it.findViewById<View>(R.id.edittext_user_birthday).performClick()
                (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
                    updateDate(1993, 10, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
                shadowOf(Looper.getMainLooper()).idle()
            }
        } finally { Locale.setDefault(locale) }
        assertEquals("1993-11-05", text(s, R.id.textview_user_birthday))
    }
}
