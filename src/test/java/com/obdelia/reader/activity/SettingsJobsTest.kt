/*
 * Exercises the settings screen and what it leads to, under Robolectric: the contact form reached
 * from the books drawer, the auto-download switch and its effect on work scheduled by
 * BooksActivity, the about, privacy and licence screens, and the two-step deletion of app data.
 * clickSetting finds a preference row by its title and returns the intent that the tap started.
 * start checks that intent's target class before building the activity from it, so each screen
 * opens from the intent the app itself produced. The backend runs once for the class, and state is
 * reset before each test.
 */
package com.obdelia.reader.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.preference.PreferenceFragmentCompat
import androidx.work.WorkManager
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.navigation.NavigationView
import com.obdelia.reader.R
import com.obdelia.reader.TestApp
import com.obdelia.reader.activity.settings.DeleteAppDataActivity
import com.obdelia.reader.bottomSheets.ContactFormBottomSheetDialogFragment
import com.obdelia.reader.settings.OBCUserSettings
import com.obdelia.reader.stubs.StandInServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The contact form, the settings screen and what it opens: about, privacy, licences, deleting the app's data. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {

    companion object {
        @BeforeClass @JvmStatic fun startBackend() = TestApp.startBackend()
        @AfterClass @JvmStatic fun stopBackend() = TestApp.stopBackend()
    }

    @Before
    fun setUp() = TestApp.freshState()

    /**
     * Used after clicks whose effects are posted to the main looper rather than run inline.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tap on the settings row with that title; returns what it started. */
    private fun clickSetting(settings: AppCompatActivity, title: String): Intent? {
        // The preference list is the RecyclerView of the fragment in settings_container. Only rows
        // currently laid out as children are searched, and first throws NoSuchElementException
        // when no title matches.
        val list = (settings.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat).listView
        list.children.first { it.findViewById<TextView>(android.R.id.title).text == title }.performClick()
        // nextStartedActivity consumes the recorded intent, so a later call returns the following
        // one, or null.
        return shadowOf(settings).nextStartedActivity
    }

    /**
     * Reified T lets the check compare the intent's component with T's class name. The cast to
     * Class<AppCompatActivity> only satisfies buildActivity's bound, so T must really be an
     * activity. A null intent fails at the first !!.
     */
    private inline fun <reified T> start(intent: Intent?): T {
        assertEquals(T::class.java.name, intent!!.component!!.className)
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(T::class.java as Class<AppCompatActivity>, intent).setup().get() as T
    }

    /**
     * Fails if no dialog was shown or if the newest one is not the AppCompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun contactFormRefusesAShortMessageThenSendsItAndAnswersTheAuthorQuestion() {
        TestApp.signIn("bob", "builder1")
        val books = Robolectric.buildActivity(BooksActivity::class.java).setup().get()
        books.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_report_bugs, 0)
        idle()
        val sheet = books.supportFragmentManager.findFragmentByTag(ContactFormBottomSheetDialogFragment.TAG)!!.requireView()
        val message = sheet.findViewById<EditText>(R.id.edittextMsg)
        message.setText("It crashes.")
        sheet.findViewById<View>(R.id.buttonSend).performClick()
        // The first text is refused locally with a toast. The single() check at the end therefore
        // also proves that only the second send reached StandInServer.messages.
        assertEquals(books.getString(R.string.message_short_error), ShadowToast.getTextOfLatestToast())

        val text = "The reader crashes when I rotate the screen while a book is opening."
        message.setText(text)
        sheet.findViewById<View>(R.id.buttonSend).performClick()
        // Waits until the newest dialog has a button1, meaning the question has been shown.
        TestApp.waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.button1) != null }
        val ask = latestDialog()
        ask.findViewById<View>(R.id.button1)!!.performClick()   // "Yes", an author
        TestApp.waitFor { latestDialog() !== ask }   // the success message
        // The recorded message is compared as one list: 43, then 1 and 1, then the full text.
        assertEquals(listOf(43L, 1, 1, text), StandInServer.messages.single())
    }

    @Test
    fun theBookshelfStartsTheDownloadOfAllBooksOnlyWhenTheSwitchIsOn() {
        TestApp.signIn()
        // Work is looked up by the download worker's tag; get() blocks on the returned future.
        val downloads = { WorkManager.getInstance(TestApp.app).getWorkInfosByTag("com.obdelia.reader.DownloadAllUserBooksWorker").get() }
        val settings = Robolectric.buildActivity(OBCUserSettingsActivity::class.java).setup().get()
        // The first tap turns the switch off, as the next assertion shows, so starting
        // BooksActivity must schedule nothing.
        clickSetting(settings, "Download my books automatically")
        assertFalse(OBCUserSettings.isAutoDownloadSet(settings))
        val books = Robolectric.buildActivity(BooksActivity::class.java).setup()
        assertTrue(downloads().isEmpty())

        clickSetting(settings, "Download my books automatically")
        // The second tap turns the switch back on. Pausing and resuming the same BooksActivity,
        // without recreating it, is expected to enqueue exactly one download job.
        books.pause().resume()
        assertEquals(1, downloads().size)
    }

    @Test
    fun aboutOpensThePrivacyPolicyAndTheOpenSourceLicences() {
        val settings = Robolectric.buildActivity(OBCUserSettingsActivity::class.java).setup().get()
        val about = start<AboutActivity>(clickSetting(settings, "About"))
        about.findViewById<View>(R.id.textview_privacy).performClick()
        start<PrivacyActivity>(shadowOf(about).nextStartedActivity)

        about.findViewById<View>(R.id.textview_open_source_licenses).performClick()
        val licences = start<OpenSourceLicensesActivity>(shadowOf(about).nextStartedActivity)
        licences.findViewById<View>(R.id.textview_open_source_licenses).performClick()
        // This last hop is only checked, not started: OssLicensesMenuActivity belongs to the Play
        // services licence library.
        assertEquals(OssLicensesMenuActivity::class.java.name, shadowOf(licences).nextStartedActivity.component!!.className)
    }

    @Test
    fun deleteAppDataAsksTwiceThenClearsTheAppsData() {
        TestApp.signIn()
        val settings = Robolectric.buildActivity(OBCUserSettingsActivity::class.java).setup().get()
        // This row is found through the string resource rather than a literal title.
        val delete = start<DeleteAppDataActivity>(clickSetting(settings, settings.getString(R.string.settings_delete_app_data_title)))
        // ActivityManager.clearApplicationUserData, as Robolectric records it: through the activity's package manager
        val cleared = { Shadow.extract<ShadowApplicationPackageManager>(delete.packageManager).clearedApplicationUserDataPackages }
        delete.findViewById<View>(R.id.button_delete).performClick()
        // The first positive answer only leads on to a second confirmation, so nothing may be
        // cleared yet.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(cleared().isEmpty())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // After the second confirmation, exactly this app's package has been cleared.
        assertEquals(listOf(delete.packageName), cleared())
    }
}
