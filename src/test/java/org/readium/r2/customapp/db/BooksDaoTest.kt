/*
 * Runs the books DAO against an in-memory Room database of the app's schema under Robolectric.
 * Each test inserts books through the builders below and checks three sets of rules: how bookmarks
 * and highlights are deleted, which books are picked for sync and how they stay locked, and which
 * shelf ids outlive a deleted book. Every DAO call runs inside runBlocking on the test thread.
 */
package org.readium.r2.customapp.db

import androidx.room.Room
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.domain.model.Bookmark
import org.readium.r2.customapp.domain.model.Highlight
import org.readium.r2.shared.publication.Locator
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The DAO rules the sync and delete jobs rest on, on the app's real schema. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BooksDaoTest {

    /**
     * JUnit builds a new instance for each test, so each test gets an empty database;
     * allowMainThreadQueries lets runBlocking call the DAO on this thread, and tearDown closes it.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), BookDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.booksDao()
    /**
     * Read once per test, so each time passed to the DAO is a fixed offset from the same instant.
     */
    private val now = System.currentTimeMillis()
    private val minute = 60_000L

    @After
    fun tearDown() = db.close()

    /**
     * By default the book was created an hour before now and has never synced; s_file_name follows
     * the shelf id, so shelves 5 gives "f5".
     */
    private fun book(shelves: Long?, user: Long = 1, created: Long = now - 60 * minute, lastSync: Long? = null) =
        Book(creation = created, href = "/b.epub", title = "T", identifier = "i", ext = ".epub", type = Book.TYPE_DEFAULT,
            download_state = Book.DOWNLOAD_STATE_DOWNLOADED, user_id = user, shelves_id = shelves, s_file_name = "f$shelves",
            current_version = 1, last_sync_dt = lastSync)

    /**
     * The page goes into the location JSON as its position; the check on
     * locator.locations.position shows it reads back the same.
     */
    private fun bookmark(bookId: Long, page: Int, serverPos: Int?) = Bookmark(creation = now, bookId = bookId, publicationId = "p",
        resourceIndex = 0, resourceHref = "c.html", resourceType = "text/html", resourceTitle = "C",
        location = Locator.Locations(position = page).toJSON().toString(), locatorText = "{}", server_pos = serverPos)

    private fun highlight(bookId: Long, serverPos: Int?) = Highlight(bookId = bookId, style = Highlight.Style.UNDERLINE,
        tint = 1, href = "c.html", type = "text/html", locations = Locator.Locations(0.5, 3),
        text = Locator.Text(highlight = "word"), server_pos = serverPos)

    @Test
    fun annotationsDeleteLogicallyOnlyOnceTheServerHoldsThemAndFlagTheShelfBook() = runBlocking {
        val shelfBook = dao.insertBook(book(shelves = 5))
        val localBook = dao.insertBook(book(shelves = null))

        val sent = dao.insertBookmark(bookmark(shelfBook, 1, serverPos = 3))
        val unsent = dao.insertBookmark(bookmark(shelfBook, 2, serverPos = null))
        val localSent = dao.insertBookmark(bookmark(localBook, 1, serverPos = 4))
        // Adding a bookmark sets sync_set_dt on a book that has a shelf id; a book without one
        // keeps null, even when the bookmark has a server_pos.
        assertNotNull(dao.get(shelfBook)!!.sync_set_dt)
        assertNull(dao.get(localBook)!!.sync_set_dt)
        assertEquals(1, dao.getBookmark(sent)!!.locator.locations.position)

        // Only a bookmark with a server_pos on a shelf book survives as a row to delete on the
        // server. The unsent one and the one on the local book are removed outright, and no
        // deleted bookmark shows in the static-mode list.
        listOf(sent, unsent, localSent).forEach { dao.deleteBookmark(it) }
        assertEquals(listOf(sent), dao.getBookmarksToDeleteOnServerForBook(shelfBook).map { it.id })
        assertNull(dao.getBookmark(unsent))
        assertNull(dao.getBookmark(localSent))
        assertTrue(dao.getBookmarksForBookStaticMode(shelfBook).isEmpty())

        val onServer = dao.insertHighlight(highlight(shelfBook, serverPos = 8))
        val notOnServer = dao.insertHighlight(highlight(shelfBook, serverPos = null))
        val stored = dao.getHighlightById(onServer)!!
        assertEquals(Highlight.Style.UNDERLINE, stored.style)
        assertEquals(Locator.Locations(0.5, 3), stored.locations)
        assertEquals("word", stored.text.highlight)

        dao.deleteHighlight(onServer)
        dao.deleteHighlight(notOnServer)
        val deleted = dao.getHighlightsToDeleteOnServerForBook(shelfBook).single()
        // The kept highlight is marked with sync 1.
        assertEquals(onServer to 1, deleted.id to deleted.sync)
        assertNull(dao.getHighlightById(notOnServer))
        assertTrue(dao.getHighlightsForBookStaticMode(shelfBook).isEmpty())
    }

    @Test
    fun booksToSyncAreDueOnesOfTheUserAndAreLockedForTenMinutes() = runBlocking {
        val due = dao.insertBook(book(shelves = 1))
        dao.insertBook(book(shelves = 2, created = now))
        dao.insertBook(book(shelves = 3, lastSync = now - 60 * minute))
        dao.insertBook(book(shelves = 4, user = 2))

        // Only the book created an hour ago that never synced is picked. The one created now, the
        // one synced an hour ago and user 2's book are left out. The call also stores now as its
        // last_sync_attempt_dt.
        assertEquals(listOf(due), dao.getBooksToSyncAndSetTheirLastSyncAttemptDt(1, 5, now).map { it.id })
        assertEquals(now, dao.get(due)!!.last_sync_attempt_dt)
        // Nine minutes later the book is still locked; eleven minutes later it is returned again.
        assertTrue(dao.getBooksToSyncAndSetTheirLastSyncAttemptDt(1, 5, now + 9 * minute).isEmpty())
        assertEquals(1, dao.getBooksToSyncAndSetTheirLastSyncAttemptDt(1, 5, now + 11 * minute).size)

        val other = dao.insertBook(book(shelves = 6))
        // An empty string means the block was taken. A second call returns text ending in "
        // minutes", and an unknown id gives null.
        assertEquals("", dao.tryToBlockSyncForBook(other))
        assertTrue(dao.tryToBlockSyncForBook(other)!!.endsWith(" minutes"))
        dao.resetLastSyncAttemptDtForBooks(listOf("0", other.toString()))
        assertEquals("", dao.tryToBlockSyncForBook(other))
        assertNull(dao.tryToBlockSyncForBook(999))
    }

    @Test
    fun deletingAShelfBookRemembersItsShelfIdForTheDownloadExcludeList() = runBlocking {
        val kept = dao.insertBook(book(shelves = 7))
        // With no deleted book yet, the list reads "7,0".
        assertEquals("7,0", dao.getBooksAndDeletedBooksOBCShelvesIdsForUser(1))

        val shelfBook = dao.insertBook(book(shelves = 5))
        val bookmark = dao.insertBookmark(bookmark(shelfBook, 1, serverPos = null))
        // Deleting the book also removes its bookmark, and its shelf id 5 stays on record.
        dao.deleteBook(shelfBook)
        assertNull(dao.get(shelfBook))
        assertNull(dao.getBookmark(bookmark))
        assertEquals("7", dao.getBooksOBCShelvesIdsForUser(1))
        assertEquals("7,5", dao.getBooksAndDeletedBooksOBCShelvesIdsForUser(1))

        // downloaded again and deleted again; a shelf-less book leaves no row
        dao.deleteBook(dao.insertBook(book(shelves = 5)))
        dao.deleteBook(dao.insertBook(book(shelves = null)))
        // Deleting shelf 5 again adds no second 5, and a book without a shelf id adds nothing.
        assertEquals("7,5", dao.getBooksAndDeletedBooksOBCShelvesIdsForUser(1))
        assertNotNull(dao.get(kept))
    }
}
