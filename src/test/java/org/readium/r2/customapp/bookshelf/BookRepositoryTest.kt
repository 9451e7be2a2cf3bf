/*
 * Exercises BookRepository.saveProgression over an in-memory Room database, with main-thread
 * queries allowed. read saves a locator through the repository and then reads the row back from
 * the DAO. synced plays the part of the sync worker by resetting the book's sync flag, and a new
 * database is built for each test and closed after it.
 */
package org.readium.r2.customapp.bookshelf

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.shared.publication.Locator
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The reading-progress rules of saveProgression, as the reader saves a locator. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BookRepositoryTest {

    /**
     * Room creates a new test-class instance per test, so each test gets its own empty database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BookDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.booksDao()
    private val repository = BookRepository(dao)

    @After
    fun tearDown() = db.close()

    private fun newBook(shelves: Long?, pages: String = "") = runBlocking {
        val id = dao.insertBook(Book(href = "/b.epub", title = "T", identifier = "i", ext = ".epub", type = Book.TYPE_DEFAULT,
            download_state = Book.DOWNLOAD_STATE_DOWNLOADED, user_id = 1, shelves_id = shelves, s_file_name = "f",
            current_version = 1))
        // setBookPages is only called for pre-read pages, and only with a shelf, hence the `!!`.
        if (pages.isNotEmpty()) dao.setBookPages(id, shelves!!, pages)
        id
    }

    private fun at(progression: Double, page: Int) =
        Locator("c.html", "text/html", locations = Locator.Locations(progression, page))

    private suspend fun read(id: Long, progression: Double, page: Int): Book {
        repository.saveProgression(at(progression, page), id)
        return dao.get(id)!!
    }

    // what the sync worker does once the server has the book's progress
    private suspend fun synced(id: Long) = dao.resetBookSyncFlag(id, 5, System.currentTimeMillis() / 1000 + 1)

    @Test
    fun pagesAreRecordedShortGapsFilledAndOnlyForwardMovesFlagASync() = runBlocking {
        val id = newBook(shelves = 5)
        // The first read records page 3, flags a sync and sets started_dt.
        var book = read(id, 0.1, 3)
        assertEquals("3" to 1, book.pages to book.sync)
        assertNotNull(book.started_dt)
        assertEquals(at(0.1, 3), Locator.fromJSON(JSONObject(book.progression!!)))

        synced(id)
        assertEquals(0, dao.get(id)!!.sync)
        book = read(id, 0.2, 7)
        // Worked numbers: 3 to 7 fills pages 4 to 6.
        assertEquals("3,4,5,6,7" to 1, book.pages to book.sync)
        // 7 to 13, a jump of 6, is filled in.
        assertEquals("3,4,5,6,7,8,9,10,11,12,13", read(id, 0.3, 13).pages)
        // 13 to 20, a jump of 7, records only 20.
        assertEquals("3,4,5,6,7,8,9,10,11,12,13,20", read(id, 0.4, 20).pages)

        synced(id)
        book = read(id, 0.15, 5)
        // Going back to page 5 keeps the page list and sets total_progress to 0.15, but leaves
        // sync at 0.
        assertEquals(Triple("3,4,5,6,7,8,9,10,11,12,13,20", 0.15, 0), Triple(book.pages, book.total_progress, book.sync))
    }

    @Test
    fun aBookIsFinishedWhenItsProgressionAndReadPagesMeetThePageCountTable() = runBlocking {
        fun pages(to: Int) = (1..to).joinToString(",")
        // 20 estimated pages: 0.87 and 16 read pages are enough
        assertEquals(1, read(newBook(5, pages(18)), 0.95, 19).finished)
        assertEquals(0, read(newBook(5, "1"), 0.95, 19).finished)
        // 200 estimated pages need 0.95
        val long = newBook(5, pages(183))
        // 183 pages plus 184 is 184 at 0.92, which is not enough.
        assertEquals(0, read(long, 0.92, 184).finished)
        // 0.96 at page 192 meets the 0.95 bar, so the book is finished and finished_dt is set.
        val finished = read(long, 0.96, 192)
        assertEquals(1, finished.finished)
        assertNotNull(finished.finished_dt)
    }

    @Test
    fun aShelfLessBookKeepsOnlyItsLocator() = runBlocking {
        val id = newBook(shelves = null)
        val book = read(id, 0.5, 10)
        assertEquals(at(0.5, 10), Locator.fromJSON(JSONObject(book.progression!!)))
        assertEquals(Triple("", 0.0, 0), Triple(book.pages, book.total_progress, book.sync))
        assertNull(book.started_dt)
    }
}
