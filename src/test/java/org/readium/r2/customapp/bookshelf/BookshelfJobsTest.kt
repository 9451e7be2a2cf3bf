/*
 * Drives BooksActivity as user 42, with auto-download off so the shelf holds only the rows each
 * test inserts. insert writes Book rows straight through the DAO, and bookshelf builds the
 * activity and waits until the list has the expected number of laid-out items. epub builds a small
 * valid EPUB for the add and read tests. The tests then act on the views and check the database,
 * the files under R2DIRECTORY, the started intents and the WorkManager tags.
 */
package org.readium.r2.customapp.bookshelf

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkManager
import com.obdelia.reader.OBCApp
import com.obdelia.reader.R
import com.obdelia.reader.TestApp
import com.obdelia.reader.activity.BooksActivity
import com.obdelia.reader.services.DownloadBookNewVersionWorker
import com.obdelia.reader.services.SyncAndGetUpdatesFromServerWorker
import com.obdelia.reader.session.Session
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.reader.ReaderActivity
import org.readium.r2.shared.publication.Locator
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The bookshelf's jobs as alice (id 42) runs them in BooksActivity: list, delete, add a book file, read. */
@RunWith(RobolectricTestRunner::class)
class BookshelfJobsTest {

    private val dao get() = BookDatabase.getDatabase(TestApp.app).booksDao()

    @Before
    fun setUp() {
        TestApp.freshState()
        // no downloads from the cloud shelves: the shelf holds only this test's books
        PreferenceManager.getDefaultSharedPreferences(TestApp.app).edit().putBoolean("auto_download", false).commit()
        // An empty birthday; nothing here depends on age.
        Session.getInstance(TestApp.app).setSession("42", "alice", "alice@example.org", "", "k")
    }

    /** A two-chapter EPUB with a cover. */
    private fun epub(file: File): File {
        // A 20 × 30 PNG written in memory as the cover image.
        val cover = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "png", it) }
        val chapter = { n: Int -> "<html><head><title>C$n</title></head><body><h1>Chapter $n</h1><p>Text &amp; more of $n.</p></body></html>" }
        // mapOf keeps insertion order, so the mimetype entry is written first, as the EPUB
        // container format requires.
        ZipOutputStream(file.outputStream()).use { z ->
            mapOf("mimetype" to "application/epub+zip",
                "META-INF/container.xml" to """<container><rootfiles><rootfile full-path="OPS/book.opf"/></rootfiles></container>""",
                "OPS/book.opf" to """<package xmlns="http://www.idpf.org/2007/opf" xmlns:dc="http://purl.org/dc/elements/1.1/"><metadata>
                    <dc:identifier>urn:test</dc:identifier><dc:title>Test Book</dc:title><dc:creator>Ann Author</dc:creator></metadata><manifest>
                    <item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="c2.xhtml" media-type="application/xhtml+xml"/>
                    <item id="cover" href="cover.png" media-type="image/png" properties="cover-image"/></manifest>
                    <spine><itemref idref="c1"/><itemref idref="c2"/></spine></package>""",
                "OPS/c1.xhtml" to chapter(1), "OPS/c2.xhtml" to chapter(2)
            ).forEach { (name, text) -> z.putNextEntry(ZipEntry(name)); z.write(text.toByteArray()) }
            // The cover goes last because it is bytes, not text.
            z.putNextEntry(ZipEntry("OPS/cover.png")); z.write(cover.toByteArray())
        }
        return file
    }

    /**
     * No shelf, an empty server file name and version 0 make this a locally added book. identifier
     * repeats the title.
     */
    private fun insert(user: Long, title: String, href: String = OBCApp.R2DIRECTORY + "$title.epub", newVersion: Int? = null,
                       creation: Long = System.currentTimeMillis()) = runBlocking {
        dao.insertBook(Book(creation = creation, href = href, title = title, identifier = title,
            progression = "{}", ext = ".", type = "application/epub+zip", download_state = "DOWNLOADED", user_id = user,
            shelves_id = null, s_file_name = "", current_version = 0, new_version = newVersion))
    }

    /**
     * Covers live in a folder beside R2DIRECTORY, named by row id.
     */
    private fun cover(id: Long) = File(OBCApp.R2DIRECTORY + "../covers/$id.png")

    /** BooksActivity on its start destination, the bookshelf, once it shows [count] books. */
    private fun bookshelf(count: Int): Pair<BooksActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(BooksActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.bookshelf_bookList)
        // Waits on childCount too, so getChildAt works once the items are laid out, not only
        // counted.
        TestApp.waitFor { list.adapter!!.itemCount == count && list.childCount == count }
        return activity to list
    }

    private fun titles(list: RecyclerView) = (list.adapter as BookshelfAdapter).currentList.map { it.title }

    /**
     * The first view under [root] that renders [text], or null.
     */
    private fun viewWithText(root: View, text: String) =
        ArrayList<View>().also { root.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.firstOrNull()

    @Test
    fun listsTheUsersBooksOnly() {
        insert(42, "Alice's book")
        // User 7's book must not appear in user 42's list.
        insert(7, "Bob's book")

        val (_, list) = bookshelf(1)

        assertEquals(listOf("Alice's book"), titles(list))
    }

    @Test
    fun longClickAsksThenDeletesTheBookItsFileAndCover() {
        val id = insert(42, "Doomed")
        val file = File(OBCApp.R2DIRECTORY + "Doomed.epub").apply { writeText("epub") }
        cover(id).apply { parentFile!!.mkdirs(); writeText("png") }
        val (_, list) = bookshelf(1)

        // The long click opens a confirm dialog, and its positive button confirms the delete.
        list.getChildAt(0).performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The delete is asynchronous, so this waits until the row, the file and the cover are all
        // gone.
        TestApp.waitFor { list.adapter!!.itemCount == 0 && !file.exists() && !cover(id).exists() }
        assertNull(runBlocking { dao.get(id) })
    }

    @Test
    fun aBookDueForSyncStartsTheSyncAndLeavesNoSchedulerThreadBehind() {
        // Counts threads whose stack runs in a ScheduledThreadPoolExecutor, giving a baseline to
        // compare against after the sync starts.
        val schedulers = { Thread.getAllStackTraces().values.count { s -> s.any { it.className.contains("ScheduledThreadPoolExecutor") } } }
        val before = schedulers()
        // Created an hour ago and never synced, so the book is due.
        insert(42, "Unsynced", creation = System.currentTimeMillis() - 3_600_000)
        bookshelf(1)

        // WorkManager tags each request with its worker's class name, so this finds the sync work
        // however it was enqueued.
        val sync = { WorkManager.getInstance(TestApp.app).getWorkInfosByTag(SyncAndGetUpdatesFromServerWorker::class.java.name).get() }
        TestApp.waitFor { sync().isNotEmpty() }
        // Any scheduler thread the sync start used must have ended within the limit.
        TestApp.waitFor(5) { schedulers() == before }
    }

    @Test
    fun theNewVersionLinkStartsItsWorker() {
        // new_version 2 makes the row show its download link.
        insert(42, "Old edition", newVersion = 2)
        val (_, list) = bookshelf(1)

        list.getChildAt(0).findViewById<View>(R.id.textview_download_new_version).performClick()

        val work = WorkManager.getInstance(TestApp.app).getWorkInfosByTag(DownloadBookNewVersionWorker::class.java.name).get()
        // Exactly one worker run, not one per click or per bind.
        assertEquals(1, work.size)
    }

    @Test
    fun addsAPickedEpubFileWithItsCoverAndNoShelf() {
        val picked = epub(File.createTempFile("picked", ".epub"))
        val (activity, list) = bookshelf(0)

        activity.findViewById<View>(R.id.bookshelf_addBookFab).performClick()
        // The add button asks for a document with ACTION_OPEN_DOCUMENT; the picker's answer is fed
        // back below.
        val asked = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.action)
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        TestApp.waitFor { list.adapter!!.itemCount == 1 }
        val book = (list.adapter as BookshelfAdapter).currentList[0]
        // Title and author come from the OPF metadata. There is no shelf, and the user is the
        // signed-in one.
        assertEquals(listOf("Test Book", "Ann Author", null, 42L), listOf(book.title, book.author, book.shelves_id, book.user_id))
        assertEquals(File(OBCApp.R2DIRECTORY), File(book.href).parentFile)
        // The file is copied byte for byte into R2DIRECTORY.
        assertArrayEquals(picked.readBytes(), File(book.href).readBytes())
        // The cover is written after the row shows up, so this waits for it.
        TestApp.waitFor { cover(book.id!!).length() > 0 }
    }

    @Test
    fun aNonEpubFileIsNotAdded() {
        val picked = File.createTempFile("notes", ".txt").apply { writeText("not a book") }
        val (activity, list) = bookshelf(0)
        // A snapshot of the folder taken before the pick, so a leftover copy of the rejected file
        // would show.
        val before = File(OBCApp.R2DIRECTORY).list()!!.toSet()

        activity.findViewById<View>(R.id.bookshelf_addBookFab).performClick()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(picked)))

        // The progress bar going away marks the end of the import attempt.
        TestApp.waitFor { activity.findViewById<View>(R.id.bookshelf_progressBar).visibility == View.GONE }
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(before, File(OBCApp.R2DIRECTORY).list()!!.toSet())
    }

    @Test
    fun clickOpensTheBookAndTurningAPageSavesItsProgression() {
        val id = insert(42, "Readable", epub(File(OBCApp.R2DIRECTORY + "readable.epub")).path)
        val (activity, list) = bookshelf(1)

        list.getChildAt(0).performClick()
        // The reader is built from the intent the click started.
        val reader = Robolectric.buildActivity(ReaderActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val root = reader.window.decorView
        TestApp.waitFor { viewWithText(root, "Chapter 1") != null }
        viewWithText(root, "Next")!!.performClick()

        TestApp.waitFor { viewWithText(root, "Chapter 2") != null }
        // The heading and the paragraph are joined by a newline, and &amp; appears decoded.
        assertEquals("Chapter 2\nText & more of 2.", (viewWithText(root, "Chapter 2") as TextView).text.toString())
        // Saving is asynchronous, so this waits until the stored locator reaches position 2.
        TestApp.waitFor { Locator.fromJSON(JSONObject(runBlocking { dao.get(id) }!!.progression!!))?.locations?.position == 2 }
        val saved = Locator.fromJSON(JSONObject(runBlocking { dao.get(id) }!!.progression!!))!!
        assertEquals("OPS/c2.xhtml" to 0.5, saved.href to saved.locations.totalProgression)
    }
}
