/*
 * Drives the drawer screens of BooksActivity under Robolectric: the user's cloud books with
 * paging, the community books with genre and hashtag filters, the book information sheet, and
 * downloads, including the over-18 birthday check. open signs in, switches automatic downloads off
 * so only tapped downloads run, builds the activity and navigates with go. listed reads titles
 * from the adapter's current list. A download is found in the app's database through downloaded,
 * and downloadAndSync also waits for the SyncBookWorker job that the download starts. The dialog
 * helpers always act on the newest dialog.
 */
package com.obdelia.reader.fragment

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.google.android.material.navigation.NavigationView
import com.obdelia.reader.OBCApp
import com.obdelia.reader.R
import com.obdelia.reader.TestApp
import com.obdelia.reader.activity.BooksActivity
import com.obdelia.reader.adapter.OBCBookAdapter
import com.obdelia.reader.services.DownloadBooksWorker
import com.obdelia.reader.services.SyncBookWorker
import com.obdelia.reader.session.Session
import com.obdelia.reader.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.domain.model.Book
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

/** My cloud books, the community's books with their filters, the book information sheet and downloading a book. */
@RunWith(RobolectricTestRunner::class)
class CloudAndCommunityJobsTest {

    companion object {
        @BeforeClass @JvmStatic fun startBackend() = TestApp.startBackend()
        @AfterClass @JvmStatic fun stopBackend() = TestApp.stopBackend()
    }

    @Before
    fun setUp() = TestApp.freshState()

    /** The books screen of a signed-in user (who turned automatic downloads off), at a drawer item. */
    private fun open(user: String, password: String, item: Int): BooksActivity {
        TestApp.signIn(user, password)
        // commit writes synchronously, unlike apply, so the setting is in place before
        // BooksActivity is built.
        PreferenceManager.getDefaultSharedPreferences(TestApp.app).edit().putBoolean("auto_download", false).commit()
        val books = Robolectric.buildActivity(BooksActivity::class.java).setup().get()
        go(books, item)
        return books
    }

    /** A tap on a drawer item: the activity navigates and the drawer marks the item. */
    private fun go(a: BooksActivity, item: Int) {
        val drawer = a.findViewById<NavigationView>(R.id.nav_view)
        // onNavigationItemSelected is called directly, as a drawer tap would call it. The item is
        // marked checked only when the activity reports that it handled the selection.
        if (a.onNavigationItemSelected(drawer.menu.findItem(item))) drawer.setCheckedItem(item)
    }

    /**
     * A missing list or adapter yields an empty list rather than an error, so callers can poll
     * before the screen exists.
     */
    private fun listed(a: BooksActivity) =
        (a.findViewById<RecyclerView>(R.id.recycler_view)?.adapter as OBCBookAdapter?)?.currentList.orEmpty().map { it.title }

    private fun assertListed(a: BooksActivity, titles: List<String>) {
        // The wait also requires the progress bar to be gone. runCatching swallows a timeout so
        // that the assertEquals after it reports the expected and actual titles.
        runCatching { TestApp.waitFor(10) { listed(a) == titles && a.findViewById<View>(R.id.progressBar).visibility == View.GONE } }
        assertEquals(titles, listed(a))
    }

    private fun shown(a: BooksActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** The row of that book, scrolled to as a user does. */
    private fun row(a: BooksActivity, title: String): View {
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        val position = listed(a).indexOf(title)
        // indexOf gives -1 for a title that is not listed. The row is scrolled to first because
        // RecyclerView only has view holders for positions that are laid out.
        list.scrollToPosition(position)
        TestApp.waitFor { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun title() = dialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    private fun press(button: Int) {
        // Handles both the AppCompat and the platform AlertDialog. The platform branch also covers
        // DatePickerDialog, which extends android.app.AlertDialog; any other dialog fails the
        // cast.
        dialog().let { if (it is AlertDialog) it.getButton(button) else (it as android.app.AlertDialog).getButton(button) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()   // the dialog hands the click on through its handler
    }

    /** The local row of that shelf book, once there is one. */
    private fun downloaded(shelvesId: Long): Book? {
        val db = BookDatabase.getDatabase(TestApp.app)
        // Matches the shelf id with raw SQL, then loads the full Book through the DAO. An empty
        // cursor returns null from downloaded itself, and use still closes the cursor.
        val id = db.openHelper.readableDatabase.query("SELECT ID FROM BOOKS WHERE OBC_SHELVES_ID = $shelvesId")
            .use { if (it.moveToFirst()) it.getLong(0) else return null }
        return runBlocking { db.booksDao().get(id) }
    }

    /** Waits for the download of that book and the sync of it that the download starts. */
    private fun downloadAndSync(shelvesId: Long): Book {
        TestApp.waitFor { downloaded(shelvesId) != null }
        val sync = { WorkManager.getInstance(TestApp.app).getWorkInfosByTag(SyncBookWorker::class.java.name).get() }
        // isFinished is true for succeeded, failed and cancelled alike. singleOrNull also keeps
        // the wait going while more than one sync job carries the tag.
        TestApp.waitFor { sync().singleOrNull()?.state?.isFinished == true }
        return downloaded(shelvesId)!!
    }

    @Test
    fun cloudBooksComeInPagesOfTwentyWithoutThoseOnTheBookshelf() {
        // The expected first page is these twenty titles in alphabetical order. Under the Stairs
        // follows alone on page two.
        val titles = listOf("A Field Guide to Bread", "Ashfall", "Beneath Orion", "Letters to June", "Midnight at the Lantern",
            "North of Nowhere", "Paper Moons", "Quiet Signals", "Salt and Iron", "Small Giants", "Starling Season", "Static",
            "The Cartographer's Daughter", "The Clockmaker's Dog", "The Glass Orchard", "The Honest Thief", "The Long Field",
            "The Seventh Key", "The Tin Lighthouse", "The Weight of Rivers")
        val a = open("erin", "evergreen", R.id.nav_user_cloud_books)
        assertListed(a, titles)
        // Page one shows Next but not Previous; page two shows the reverse.
        assertTrue(shown(a, R.id.button_next) && !shown(a, R.id.button_prev))

        a.findViewById<View>(R.id.button_next).performClick()
        assertListed(a, listOf("Under the Stairs"))
        assertTrue(!shown(a, R.id.button_next) && shown(a, R.id.button_prev))
        a.findViewById<View>(R.id.button_prev).performClick()
        assertListed(a, titles)

        runBlocking {
            // Storing Under the Stairs as a DOWNLOADED book with shelves id 1009 puts it on the
            // bookshelf, so reopening the cloud list must leave it out.
            BookDatabase.getDatabase(a).booksDao().insertBook(Book(href = "", title = "Under the Stairs", identifier = "",
                ext = ".", type = "", download_state = "DOWNLOADED", user_id = 45, shelves_id = 1009, s_file_name = "", current_version = 1))
        }
        go(a, R.id.nav_user_cloud_books)
        TestApp.waitFor { !shown(a, R.id.button_next) }   // twenty left: one page
        assertListed(a, titles)
    }

    @Test
    fun anEmptyAnswerForTheCloudBooksShowsTheConnectionErrorAndReload() {
        StandInServer.emptyBodyFor = "getUserBooks"
        val a = open("erin", "evergreen", R.id.nav_user_cloud_books)
        // With the getUserBooks answer empty, the screen must offer a reload button and a snackbar
        // with the connection error.
        TestApp.waitFor { a.findViewById<View>(R.id.button_reload)?.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.sorry_connection_error),
            a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun communityBooksFilteredByGenreAndHashtagShowTheFilters() {
        val a = open("alice", "wonderland", R.id.nav_community_books)
        TestApp.waitFor { listed(a).size == 20 && shown(a, R.id.button_next) }   // 22 books: two pages

        a.findViewById<View>(R.id.textview_goToFilters).performClick()
        TestApp.waitFor { dialog()?.findViewById<View>(R.id.spinner_genre) != null }
        val sheet = dialog()
        sheet.findViewById<Spinner>(R.id.spinner_genre).setSelection(3)   // Sci-Fi/Fantasy
        val hashtag = sheet.findViewById<AutoCompleteTextView>(R.id.autoCompleteTVHashtags)
        hashtag.setText("mag")
        // The hashtag suggestions arrive from the server after mag is typed. The first suggestion
        // is then typed in full before it is added.
        TestApp.waitFor { hashtag.adapter.count > 0 }   // the server's suggestions
        hashtag.setText(hashtag.adapter.getItem(0) as String)
        sheet.findViewById<View>(R.id.buttonAddHashtag).performClick()
        assertEquals("#Magic", sheet.findViewById<TextView>(R.id.textviewHashtags).text.toString())
        sheet.findViewById<View>(R.id.button_filter).performClick()

        assertListed(a, listOf("Ashfall", "The Glass Orchard"))
        // The summary counts the filters in brackets, genre first: two filters give (2)
        // Sci-Fi/Fantasy, #Magic.
        assertEquals("(2) Sci-Fi/Fantasy, #Magic", a.findViewById<TextView>(R.id.textview_filters).text.toString())
        // The two matches fit on one page, so neither Next nor the empty message is shown.
        assertTrue(!shown(a, R.id.button_next) && !shown(a, R.id.textview_empty))
    }

    @Test
    fun communityBooksSayWhenNoBookMatchesTheFilters() {
        val a = open("alice", "wonderland", R.id.nav_community_books)
        TestApp.waitFor { listed(a).isNotEmpty() }
        a.findViewById<View>(R.id.textview_goToFilters).performClick()
        TestApp.waitFor { dialog()?.findViewById<View>(R.id.buttonAddHashtag) != null }
        // A hashtag typed freely, not picked from the suggestions, is still added, and no book
        // matches it.
        dialog().findViewById<AutoCompleteTextView>(R.id.autoCompleteTVHashtags).setText("Unicorns")
        dialog().findViewById<View>(R.id.buttonAddHashtag).performClick()
        dialog().findViewById<View>(R.id.button_filter).performClick()

        TestApp.waitFor { shown(a, R.id.textview_empty) && shown(a, R.id.button_reload) }
        assertEquals(a.getString(R.string.empty_community_books_with_filter), a.findViewById<TextView>(R.id.textview_empty).text)
        // One filter gives (1) followed by the hashtag.
        assertEquals("(1) #Unicorns", a.findViewById<TextView>(R.id.textview_filters).text.toString())
    }

    @Test
    fun bookInformationShowsTheServersDetailsAndDownloadsTheBook() {
        val a = open("alice", "wonderland", R.id.nav_community_books)
        TestApp.waitFor { "The Seventh Key" in listed(a) }
        row(a, "The Seventh Key").findViewById<View>(R.id.textview_view_more).performClick()
        // Waits for the information view to turn visible before reading any of its fields.
        TestApp.waitFor { dialog()?.findViewById<View>(R.id.view_information)?.visibility == View.VISIBLE }
        val sheet = dialog()
        fun text(id: Int) = sheet.findViewById<TextView>(id).text.toString()
        assertEquals(5, sheet.findViewById<LinearLayout>(R.id.viewRatingStars).childCount)   // rated 5
        assertEquals("Rated 5 out of 5 stars", text(R.id.textviewRatingHtml))
        assertEquals("Crime/Thrillers/Mystery/Horror", text(R.id.textview_genre))
        assertEquals("A locksmith is asked to open a door that has no lock.", text(R.id.textview_blurb))
        assertEquals("#Detective, #Puzzles", text(R.id.textview_hashtags))

        sheet.findViewById<View>(R.id.textview_download).performClick()
        // Tapping download first asks for confirmation under the book's title. After the positive
        // answer, the sheet hides its download link.
        assertEquals("The Seventh Key", title())
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(sheet.findViewById<View>(R.id.textview_download).visibility == View.GONE)
        downloadAndSync(1015)
    }

    @Test
    fun anEmptyAnswerForTheBookInformationShowsTheDefaults() {
        val a = open("alice", "wonderland", R.id.nav_community_books)
        TestApp.waitFor { "The Seventh Key" in listed(a) }
        // The empty answer is set only after the list has loaded, so only the information request
        // gets it. The sheet then falls back to the empty-hashtags text.
        StandInServer.emptyBodyFor = "getBookInformation"
        row(a, "The Seventh Key").findViewById<View>(R.id.textview_view_more).performClick()
        TestApp.waitFor { dialog()?.findViewById<View>(R.id.view_information)?.visibility == View.VISIBLE }
        assertEquals(a.getString(R.string.hashtags_empty), dialog().findViewById<TextView>(R.id.textview_hashtags).text.toString())
    }

    @Test
    fun aDownloadedCloudBookIsStoredWithItsCoverAndShowsOnTheBookshelf() {
        val a = open("alice", "wonderland", R.id.nav_user_cloud_books)
        // alice's cloud lists four books. Confirming a download takes Salt and Iron off the list,
        // leaving three.
        TestApp.waitFor { listed(a).size == 4 }
        row(a, "Salt and Iron").findViewById<View>(R.id.img_download).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        TestApp.waitFor { listed(a).size == 3 }

        val book = downloadAndSync(1002)
        // The stored row must hold user id 42, the server's file name and version 2.
        assertEquals(listOf(42L, "salt_and_iron.epub", 2), listOf(book.user_id, book.s_file_name, book.current_version))
        assertEquals("Salt and Iron", book.title)
        // Both the book file and its cover, named after the book's id in the covers folder beside
        // R2DIRECTORY, must be non-empty.
        assertTrue(File(book.href).length() > 0 && File(OBCApp.R2DIRECTORY + "../covers/" + book.id + ".png").length() > 0)

        // away from the bookshelf, the snackbar leads there
        TestApp.waitFor { a.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        a.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        TestApp.waitFor { a.findViewById<RecyclerView>(R.id.bookshelf_bookList)?.findViewHolderForAdapterPosition(0) != null }
        // The first row on the bookshelf must be the newly downloaded book.
        assertEquals("Salt and Iron", a.findViewById<RecyclerView>(R.id.bookshelf_bookList).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<TextView>(R.id.bookshelf_titleText).text.toString())
    }

    /**
     * Opens the community books as the given user and taps the download icon of Midnight at the
     * Lantern. What follows depends on that user's birthday.
     */
    private fun tapToDownloadTheOver18Book(user: String, password: String): BooksActivity {
        val a = open(user, password, R.id.nav_community_books)
        TestApp.waitFor { "Midnight at the Lantern" in listed(a) }
        row(a, "Midnight at the Lantern").findViewById<View>(R.id.img_download).performClick()
        return a
    }

    @Test
    fun anOver18BookDownloadsForAnAdult() {
        tapToDownloadTheOver18Book("alice", "wonderland")
        assertEquals("Midnight at the Lantern", title())   // the download's confirmation
        press(DialogInterface.BUTTON_POSITIVE)
        downloadAndSync(1005)
    }

    @Test
    fun anOver18BookAsksForAMissingBirthdayAndIsRefusedUnder18() {
        val a = tapToDownloadTheOver18Book("bob", "builder1")
        // bob has no birthday stored, so a dialog asking for one comes first.
        TestApp.waitFor { title() == a.getString(R.string.request_birthdate_for_over18_book_title) }
        press(DialogInterface.BUTTON_POSITIVE)
        // A birthday on 1 January (month 0) ten years back makes the user exactly 10 now. The
        // refusal message must show that age.
        val year = Calendar.getInstance().get(Calendar.YEAR) - 10
        (dialog() as DatePickerDialog).updateDate(year, 0, 1)
        press(DialogInterface.BUTTON_POSITIVE)

        TestApp.waitFor { title() == a.getString(R.string.cant_download_book_error) }
        // The picked birthday is kept in the session in ISO form even though the download is
        // refused.
        assertEquals("$year-01-01", Session.getInstance(a).userBirthday)
        assertEquals(a.getString(R.string.not_over18, 10), dialog().findViewById<TextView>(android.R.id.message).text.toString())
        // No DownloadBooksWorker job may have been enqueued.
        assertTrue(WorkManager.getInstance(a).getWorkInfosByTag(DownloadBooksWorker::class.java.name).get().isEmpty())
    }
}
