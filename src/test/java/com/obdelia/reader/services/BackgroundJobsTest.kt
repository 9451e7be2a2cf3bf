/*
 * Runs the app's WorkManager jobs under Robolectric against the backend that TestApp starts once
 * for the class. The tests check the jobs' effects through the Room DAO, posted notifications and
 * registered broadcast receivers. Each test starts from TestApp.freshState() and a signed-in user
 * 42. It seeds rows with book, bookmark and highlight, then either enqueues a worker or builds
 * BooksActivity, and polls with waitFor until the work is finished or the expected state shows.
 * StandInServer's static settings (fileDelayMs, syncErrorStatus) outlive a test, so every test
 * that changes them puts them back in a finally block. otherDevice talks to the server directly,
 * acting as a second device of the same user.
 */
package com.obdelia.reader.services

import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obdelia.reader.OBCApp
import com.obdelia.reader.TestApp
import com.obdelia.reader.TestApp.app
import com.obdelia.reader.TestApp.waitFor
import com.obdelia.reader.activity.BooksActivity
import com.obdelia.reader.activity.LoginActivity
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.services.forWorkRequest.RunDownloadBookNewVersionWorkerService
import com.obdelia.reader.session.Session
import com.obdelia.reader.stubs.StandInServer
import com.obdelia.reader.ws.retrofit.WS
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.domain.model.Bookmark
import org.readium.r2.customapp.domain.model.Highlight
import org.readium.r2.shared.publication.Locator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The background jobs against the backend stand-in: auto-download, syncing one book and all due ones, a new version, 401. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {

    /**
     * Runs once per class: the backend is up before the first test and stopped after the last, so
     * all tests share it.
     */
    companion object {
        @BeforeClass @JvmStatic fun start() = TestApp.startBackend()
        @AfterClass @JvmStatic fun stop() = TestApp.stopBackend()
    }

    /**
     * One hour in milliseconds: 60 × 60 × 1000.
     */
    private val hour = 3_600_000L
    /**
     * Read once per test instance, so seeded creation and sync times and the later `>= now` check
     * on last_sync_dt share one reference point.
     */
    private val now = System.currentTimeMillis()
    private lateinit var session: Session
    /**
     * A getter, so WorkManager is looked up on every use rather than held in a field.
     */
    private val wm get() = WorkManager.getInstance(app)

    /**
     * The session is taken after the reset; its userKey is what otherDevice sends to the server.
     */
    @Before
    fun setUp() {
        TestApp.freshState()
        session = TestApp.signIn()
    }

    /**
     * Runs a DAO block on Dispatchers.IO and blocks the test thread until it returns its value.
     */
    private fun <T> io(block: suspend BooksDao.() -> T): T =
        runBlocking(Dispatchers.IO) { BookDatabase.getDatabase(app).booksDao().block() }

    /** A book already on the device, an hour old and never synced. */
    private fun book(shelves: Long, file: String, title: String = file, version: Int = 1, user: Long = 42) = io {
        // The file at href does not exist. sync = 1 with sync_set_dt a minute back marks the book
        // as changed. The fixed progression and pages "1,2" are what the new-version test and the
        // sync test check for later. Returns the row id from insertBook.
        insertBook(Book(creation = now - hour, href = "/gone.epub", title = title, identifier = "i", progression = """{"href":"ch2.xhtml"}""",
            ext = ".epub", type = Book.TYPE_DEFAULT, download_state = Book.DOWNLOAD_STATE_DOWNLOADED, user_id = user,
            shelves_id = shelves, s_file_name = file, current_version = version, pages = "1,2", sync = 1, sync_set_dt = now - 60_000))
    }

    /**
     * A null serverPos is a bookmark the server has never seen. A given one marks it as already on
     * the server at that position.
     */
    private fun bookmark(bookId: Long, title: String, serverPos: Int? = null) = io {
        insertBookmarkPhysical(Bookmark(creation = now, bookId = bookId, publicationId = "p", resourceIndex = 0, resourceHref = "ch1.xhtml",
            resourceType = "application/xhtml+xml", resourceTitle = title, location = """{"title":"$title"}""", locatorText = "{}",
            server_pos = serverPos))
    }

    /**
     * The text "salt" is what the sync test later looks for in the highlights the other device
     * receives.
     */
    private fun highlight(bookId: Long) = io {
        insertHighlightPhysical(Highlight(creation = now, bookId = bookId, style = Highlight.Style.HIGHLIGHT, tint = 0, href = "ch1.xhtml",
            type = "application/xhtml+xml", locations = Locator.Locations(0.3), text = Locator.Text(highlight = "salt")))
    }

    /**
     * getAllBooks gives a LiveData, so an observer catches its first value. waitFor holds until
     * that value is delivered, and the observer is removed so calls don't pile up observers.
     */
    private fun books(user: Long = 42): List<Book> {
        val live = io { getAllBooks(user) }
        var list: List<Book>? = null
        val observer = Observer<List<Book>> { list = it }
        live.observeForever(observer)
        waitFor { list != null }
        live.removeObserver(observer)
        return list!!
    }

    /**
     * A set of (title, server_pos) pairs, so assertions don't depend on the order the DAO returns.
     */
    private fun marks(bookId: Long) = io { getBookmarksForBookStaticMode(bookId) }.map { it.resourceTitle to it.server_pos }.toSet()

    /**
     * commit() writes synchronously, so the activity built right after reads the new value.
     */
    private fun autoDownload(on: Boolean) = PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_download", on).commit()

    /** As BookRepository and the download workers start it. */
    private fun syncBook(bookId: Long): WorkInfo.State {
        // Polls until the state is finished and returns it, because a run may end in any finished
        // state; the error-status test expects SUCCEEDED.
        val request = OneTimeWorkRequest.Builder(SyncBookWorker::class.java).setInputData(workDataOf("bookId" to bookId)).build()
        wm.enqueue(request)
        waitFor { wm.getWorkInfoById(request.id).get()!!.state.isFinished }
        return wm.getWorkInfoById(request.id).get()!!.state
    }

    /** Another device of the same user syncing book [json] with the server. */
    private fun otherDevice(json: String) =
        runBlocking { WS.create(app).syncAndGetUpdatesFromServer(42, session.userKey, """{"books":[$json]}""") }.body()!!.books_sync.single()

    /**
     * The first posted notification whose text contains [text], or null. Tests use it both to wait
     * for a notification and to check that one is gone.
     */
    private fun notification(text: String) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .find { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.contains(text) == true }

    /**
     * Expects only 1002 and 1004 to be fetched. 1001 is already on the device, and 1011 was
     * inserted and then deleted locally.
     */
    @Test
    fun autoDownloadFetchesTheUsersBooksNotHereOrDeletedOnlyWhileTheSettingIsOn() {
        val kept = book(1001, "the_glass_orchard.epub")
        // A copy with id = null inserts a new row on shelf 1011, which deleteBook removes at once.
        io { deleteBook(insertBook(get(kept)!!.copy(id = null, shelves_id = 1011))) }
        autoDownload(false)
        // With the setting off, the full lifecycle from setup() leaves no unique work under the
        // download tag.
        val activity = Robolectric.buildActivity(BooksActivity::class.java).setup()
        assertTrue(wm.getWorkInfosForUniqueWork(DownloadAllUserBooksWorker.TAG).get().isEmpty())

        // The setting is flipped between pause and resume, so the run that follows shows that
        // resuming alone starts the job.
        activity.pause()
        autoDownload(true)
        activity.resume()
        waitFor(90) { wm.getWorkInfosForUniqueWork(DownloadAllUserBooksWorker.TAG).get().single().state.isFinished }
        val downloaded = books().filter { it.shelves_id != 1001L }
        assertEquals(mapOf(1002L to "Salt and Iron", 1004L to "The Weight of Rivers"), downloaded.associate { it.shelves_id to it.title })
        assertEquals(listOf(2, 3), downloaded.map { it.current_version })
        // Each downloaded book needs both its file at href and its cover at covers/<id>.png beside
        // R2DIRECTORY.
        assertTrue(downloaded.all { File(it.href).exists() && File(OBCApp.R2DIRECTORY + "../covers/" + it.id + ".png").exists() })
        // each downloaded book is synced once it is in
        waitFor { books().filter { it.shelves_id != 1001L }.all { it.last_sync_dt != null } }
    }

    /**
     * Counts receivers registered for DOWNLOAD_COMPLETE. Tests compare the count with its value
     * before a run to see that the run unregistered its own receiver.
     */
    private fun downloadReceivers() = shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) }

    @Test
    fun cancellingTheAutoDownloadFromItsNotificationStopsItsDownloadsAndEndsItsRun() {
        val receivers = downloadReceivers()
        // Delays each file so the download is still in flight when the work is cancelled.
        StandInServer.fileDelayMs = 10_000
        try {
            // enqueued as BooksActivity does, cancelled by id as the notification's cancel action does
            val work = OneTimeWorkRequest.Builder(DownloadAllUserBooksWorker::class.java).addTag(DownloadAllUserBooksWorker.TAG).build()
            // KEEP would leave an earlier unique run in place and drop this one; after freshState
            // there is none.
            wm.enqueueUniqueWork(DownloadAllUserBooksWorker.TAG, ExistingWorkPolicy.KEEP, work)
            // Cancelling before RUNNING would end the work before it registers anything, which
            // would test nothing.
            waitFor { wm.getWorkInfoById(work.id).get()!!.state == WorkInfo.State.RUNNING }
            wm.cancelWorkById(work.id)
            // The receiver count returns to the baseline only once the cancelled run has cleaned
            // up.
            waitFor { downloadReceivers() == receivers }
            assertTrue(books().isEmpty())
        } finally {
            StandInServer.fileDelayMs = 0
        }
    }

    @Test
    fun aFailedImportEndsTheDownloadWorkersRuns() {
        val receivers = downloadReceivers()
        // the covers folder can't be made, so writing a book's cover fails
        File(OBCApp.R2DIRECTORY + "../covers").writeText("")
        // A single-book download of 1002, with its input built from OBCBook.
        val one = OneTimeWorkRequest.Builder(DownloadBooksWorker::class.java)
            .setInputData(OBCBook(1002, "salt_and_iron.epub", "Salt and Iron", "Elena Marsh", 1, 2).getDataBuilder().build()).build()
        val all = OneTimeWorkRequest.Builder(DownloadAllUserBooksWorker::class.java).build()
        // Enqueued together but not chained, so both runs hit the failing cover write
        // independently.
        wm.enqueue(listOf(one, all))
        waitFor(40) { listOf(one, all).all { wm.getWorkInfoById(it.id).get()!!.state.isFinished } }
        // Both runs, though failed, must leave the receiver count where it was.
        assertEquals(receivers, downloadReceivers())
    }

    @Test
    fun syncOfOneBookSendsItsChangesAndAppliesTheServersOwn() {
        // The JSON head of one bookmark. Each insert entry below completes it with a quoted title
        // and a closing brace.
        val mark = """{"creation_dt":1700000000,"href":"ch1.xhtml","type":"application/xhtml+xml","location":"{}","title":"""
        // another device put bookmarks One (1) and Two (2) on the server, then deleted Two
        otherDevice("""{"local_id":900,"shelves_id":1011,"current_version":1,"pages":"5","bookmarks":{"insert":[$mark"One"},$mark"Two"}]}}""")
        // bookmarksServerPos "1" with a delete of server_pos 2 removes Two on the server.
        otherDevice("""{"local_id":900,"shelves_id":1011,"current_version":1,"bookmarks":{"bookmarksServerPos":"1","delete":[{"server_pos":2}]}}""")
        val id = book(1011, "cartographers_daughter.epub")
        // The device still holds Two at 2, which the sync must drop because the server deleted it.
        bookmark(id, "Two", serverPos = 2)
        bookmark(id, "Three")
        val light = highlight(id)

        syncBook(id)

        // Worked numbers: One comes down at 1, Two is removed, Three is sent and gets 3, and the
        // highlight gets 4. Bookmarks and highlights of the book share one position sequence.
        assertEquals(setOf("One" to 1, "Three" to 3), marks(id))
        assertEquals(4, io { getHighlightById(light) }!!.server_pos)
        assertTrue(books().single().last_sync_dt!! >= now)
        // the server's bookmark flagged the book again; the next sync, with nothing new, clears the flag
        syncBook(id)
        assertEquals(0, books().single().sync)
        // what the device sent now reaches the other one
        val other = otherDevice("""{"local_id":900,"shelves_id":1011,"current_version":1,"bookmarks":{"bookmarksServerPos":"1"}}""")
        // The device's pages "1,2" and the other device's "5" are merged.
        assertEquals("1,2,5", other.pages)
        assertEquals(listOf("Three" to 3), other.bookmarks.insert.map { it.title to it.server_pos })
        assertEquals(listOf(true to 4), other.highlights.insert.map { ("salt" in it.text) to it.server_pos })
    }

    @Test
    fun booksActivitySyncsTheUsersDueBooksAndNoticesANewVersion() {
        // Bob's book (user 43) must be left unsynced by a session for 42.
        val rivers = book(1004, "the_weight_of_rivers.epub", "The Weight of Rivers")
        val orchard = book(1001, "the_glass_orchard.epub")
        val bobs = book(1003, "quiet_signals.epub", user = 43)
        autoDownload(false)
        Robolectric.buildActivity(BooksActivity::class.java).setup()

        // books() lists only user 42, so this waits for rivers and orchard alone.
        waitFor(30) { books().all { it.last_sync_dt != null } }
        // The auto-download setting is off, so the sync must add no books.
        assertEquals(setOf(rivers, orchard), books().map { it.id }.toSet())
        // The server reports version 3 for 1004, which is kept as new_version.
        assertEquals(3, io { get(rivers) }!!.new_version)
        assertNull(io { get(bobs) }!!.last_sync_dt)
        waitFor { notification("The Weight of Rivers") != null }
    }

    @Test
    fun aNewVersionFromTheNotificationReplacesTheBookWithItsProgressBookmarksAndHighlights() {
        val old = book(1002, "salt_and_iron.epub", "Salt and Iron")
        bookmark(old, "Mine")
        highlight(old)
        var broadcast = false
        // Set to true when the new-version worker announces that its download is done.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { broadcast = true }
        }, IntentFilter(DownloadBookNewVersionWorker.BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED))

        syncBook(old)
        assertEquals(2, io { get(old) }!!.new_version)
        waitFor { notification("Salt and Iron") != null }
        // Sends the notification's single action, as tapping it would.
        notification("Salt and Iron")!!.actions.single().actionIntent.send()
        // Robolectric records started services without running them. This takes started intents
        // until the new-version service's one; first() fails if none was started.
        val start = generateSequence { shadowOf(app).nextStartedService }.first { it.component!!.className.endsWith("NewVersionWorkerService") }
        // Runs the service by hand with the intent that was recorded.
        Robolectric.buildService(RunDownloadBookNewVersionWorkerService::class.java, start).create().startCommand(0, 1)

        waitFor(60) { broadcast }
        // Only one book remains, so the old row was replaced rather than kept beside the new one.
        val new = books().single()
        assertEquals(1002L to 2, new.shelves_id to new.current_version)
        assertEquals("""{"href":"ch2.xhtml"}""", new.progression)
        // Mine comes back at 1, the position the earlier sync gave it.
        assertEquals(setOf("Mine" to 1), marks(new.id!!))
        assertEquals(listOf("salt"), io { getHighlightsForBookStaticMode(new.id!!) }.map { it.text.highlight })
        // The old id has no bookmarks left; they moved with the book.
        assertTrue(marks(old).isEmpty())
        // The notification is removed once the new version is in.
        assertNull(notification("Salt and Iron"))
    }

    @Test
    fun aSessionTheServerRefusesLogsOut() {
        // A key the server refuses, replacing the one from setUp.
        Session.getInstance(app).setSession("42", "alice", "alice@example.org", "1990-04-02", "stale")
        val id = book(1001, "the_glass_orchard.epub")
        autoDownload(false)
        val activity = Robolectric.buildActivity(BooksActivity::class.java).setup().get()

        waitFor(30) { activity.isFinishing }
        assertFalse(Session.getInstance(app).doesSessionExist())
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // last_sync_attempt_dt stays 0, so a refused sync is not recorded as an attempt.
        assertEquals(0L, io { get(id) }!!.last_sync_attempt_dt)
    }

    /** The book id that the Download action of the notification naming [title] starts the download with. */
    private fun downloadActionBookId(title: String) =
        shadowOf(notification(title)!!.actions.single().actionIntent).savedIntent.getLongExtra("bookId", 0)

    @Test
    fun aSyncTheServerAnswersWithAnErrorStatusEndsTheRun() {
        val id = book(1011, "cartographers_daughter.epub")
        // Every sync answer becomes HTTP 500 until the finally block clears it.
        StandInServer.syncErrorStatus = 500
        try {
            // An error answer still ends the run as SUCCEEDED.
            assertEquals(WorkInfo.State.SUCCEEDED, syncBook(id))
        } finally { StandInServer.syncErrorStatus = null }
        assertEquals(0L, io { get(id) }!!.last_sync_attempt_dt)
    }

    @Test
    fun theNewVersionNotificationsOfTwoSyncedBooksDownloadEachItsOwnBook() {
        val salt = book(1002, "salt_and_iron.epub", "Salt and Iron")
        val rivers = book(1004, "the_weight_of_rivers.epub", "The Weight of Rivers")
        syncBook(salt)
        waitFor { notification("Salt and Iron") != null }
        syncBook(rivers)
        waitFor { notification("The Weight of Rivers") != null }
        // Each action carries its own book's id, so neither notification's intent replaces the
        // other's.
        assertEquals(salt, downloadActionBookId("Salt and Iron"))
        assertEquals(rivers, downloadActionBookId("The Weight of Rivers"))
    }

    @Test
    fun theNewVersionNotificationsOfOneSyncBatchDownloadEachItsOwnBook() {
        val salt = book(1002, "salt_and_iron.epub", "Salt and Iron")
        val rivers = book(1004, "the_weight_of_rivers.epub", "The Weight of Rivers")
        // One run of the batch worker syncs both due books and posts both notifications.
        wm.enqueue(OneTimeWorkRequest.Builder(SyncAndGetUpdatesFromServerWorker::class.java).build())
        waitFor { notification("Salt and Iron") != null && notification("The Weight of Rivers") != null }
        assertEquals(salt, downloadActionBookId("Salt and Iron"))
        assertEquals(rivers, downloadActionBookId("The Weight of Rivers"))
    }

    @Test
    fun cancellingANewVersionDownloadWhileItWaitsLeavesTheBookAsItWas() {
        val old = book(1002, "salt_and_iron.epub", "Salt and Iron")
        // Records version 2 for 1002 as a sync would, so the worker has something to download.
        io { setBookNewVersionInfo(2, "salt_and_iron.epub", "Salt and Iron", "Elena Marsh", 1, 42, 1002) }
        // The number of files asked for so far, so the wait below catches this worker's request.
        val asked = StandInServer.filesAsked
        StandInServer.fileDelayMs = 8_000
        try {
            val request = OneTimeWorkRequest.Builder(DownloadBookNewVersionWorker::class.java).setInputData(workDataOf("bookId" to old)).build()
            wm.enqueue(request)
            waitFor { StandInServer.filesAsked > asked }
            wm.cancelWorkById(request.id)
            // the file arrives 8 s after it was asked for; the import would follow at once
            val end = System.currentTimeMillis() + 14_000
            // The 20 limit is above the 14 s the condition needs.
            waitFor(20) { System.currentTimeMillis() > end }
        } finally { StandInServer.fileDelayMs = 0 }
        // new_version is still 2 and the id is the same, so the book was neither replaced nor
        // cleared.
        assertEquals(listOf(old to 2), books().map { it.id to it.new_version })
        // the run that ended let go of its download receiver
        assertEquals(0, downloadReceivers())
    }
}
