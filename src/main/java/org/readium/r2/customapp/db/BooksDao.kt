/*
 * Room data-access interface for a reader's books, their bookmarks and their highlights, and for
 * the bookkeeping that drives server sync. Local edits to a book whose shelves_id is set stamp the
 * book's sync_set_dt, and edited highlights get sync = 1; later the sync worker's selection
 * queries pick out pending inserts (no server_pos), updates (sync = 1) and deletions (deleted = 1
 * with server_pos). Server replies come back through the reset, server_pos and from-server update
 * queries, which compare timestamps at one-second precision so that newer local edits survive.
 * last_sync_attempt_dt works as a time-limited per-book lock:
 * getBooksToSyncAndSetTheirLastSyncAttemptDt and tryToBlockSyncForBook set it, and
 * resetLastSyncAttemptDtForBooks releases it.
 */
package org.readium.r2.customapp.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obdelia.reader.domain.model.DeletedBook
import com.obdelia.reader.services.SyncAndGetUpdatesFromServerWorker
import com.obdelia.reader.utils.TimeHelper
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.domain.model.Bookmark
import org.readium.r2.customapp.domain.model.Highlight
import timber.log.Timber

@Dao
interface BooksDao {

    /**
     * The LiveData re-emits whenever Room sees the BOOKS table change, which is what
     * forceBooksObserverToUpdate relies on.
     */
    @Query("""SELECT * FROM BOOKS WHERE obc_user_id = :obcUserId""")
    fun getAllBooks(obcUserId: Long): LiveData<List<Book>>

    /**
     * The default timestamp is evaluated at each call and is in milliseconds, while
     * resetBookSyncFlag compares it in whole seconds.
     */
    @Query("UPDATE BOOKS SET sync_set_dt = :now where id = :bookId")
    suspend fun setBookSyncFlag(bookId: Long, now:Long = TimeHelper.getCurrentUnixTimestampInMillis())

    /**
     * Applies only when sync_set_dt is not later than the given second (the server echoes the one
     * it was sent), so a book flagged again by setBookSyncFlag after that point is left alone.
     */
    @Query("UPDATE BOOKS SET sync = 0 where id = :bookId AND OBC_SHELVES_ID = :shelves_id AND sync_set_dt / 1000 <= :sync_set_dt_seconds")
    suspend fun resetBookSyncFlag(bookId: Long, shelves_id:Long, sync_set_dt_seconds: Long)

    /**
     * Ids are passed as strings; callers mark books as being synced with this, and other sync
     * queries skip them until the lock period ends.
     */
    @Query("UPDATE BOOKS SET last_sync_attempt_dt = :lastSyncAttemptDt where id IN (:booksIds)")
    suspend fun setLastSyncAttemptDtForBooks(lastSyncAttemptDt: Long, booksIds:List<String>)

    /**
     * Matching on shelves id as well as book id makes this a no-op if the book's shelves id has
     * changed since the sync began.
     */
    @Query("UPDATE BOOKS SET last_sync_dt = :last_sync_dt where id = :bookId AND OBC_SHELVES_ID = :shelves_id")
    suspend fun setLastSyncDtForBook(last_sync_dt: Long, bookId: Long, shelves_id:Long)

    @Query("UPDATE BOOKS SET pages = :pages where id = :bookId AND OBC_SHELVES_ID = :shelves_id")
    suspend fun setBookPages(bookId: Long, shelves_id: Long, pages:String)

    /**
     * This is a blocking call; deleteBook(bookId) uses it from a suspend function to read the row
     * before removing it.
     */
    @Query("SELECT * FROM BOOKS WHERE id =:bookId")
    fun getBook(bookId: Long): Book

    /**
     * With ABORT, inserting an existing primary key throws instead of replacing the row; the
     * returned value is the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBook(book: Book): Long

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBookFromService(book: Book): Long

    /**
     * Only bookmarks are removed here; highlights of the book are not touched by this query.
     */
    @Query("DELETE FROM BOOKMARKS WHERE book_id = :bookId")
    fun deleteBookBookmarks(bookId: Long)

    @Delete
    fun deleteBook(book: Book)

    /**
     * Reads the book first because its shelves_id and user_id are needed for the tombstone before
     * the row disappears.
     */
    suspend fun deleteBook(bookId: Long) {
        val book = getBook(bookId)
        // The DeletedBook tombstone lets getBooksAndDeletedBooksOBCShelvesIdsForUser keep
        // reporting a synced book's shelves id after deletion; unsynced books leave no tombstone.
        book.shelves_id?.let { insertDeletedBook(DeletedBook(shelves_id = book.shelves_id, user_id = book.user_id)) }
        deleteBookBookmarks(bookId)
        deleteBook(book)
    }

    /**
     * With IGNORE, a conflicting tombstone is skipped and the call returns -1 rather than
     * throwing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertDeletedBook(deletedBook: DeletedBook): Long

    @Query("UPDATE BOOKS SET PROGRESSION = :locator where id IN (:id)")
    suspend fun saveProgression(locator: String, id: Long)

    @Query("""UPDATE 
        BOOKS SET 
            PROGRESSION = :locator,
            started_dt = :started_dt,  
            TOTAL_PROGRESS = :total_progress,
            pages = :pages,
            finished = :finished,
            finished_dt = :finished_dt,
            sync = :sync,
            sync_set_dt = :sync_set_dt
         WHERE id IN (:bookId)""")
    /**
     * Every listed column is overwritten, including sync and sync_set_dt, so a null argument
     * writes NULL rather than keeping the old value.
     */
    suspend fun saveBookProgressionFullData(
        bookId: Long,
        locator: String,
        started_dt: Long?,
        total_progress: Double,
        pages: String?,
        finished: Int,
        finished_dt: Long?,
        sync: Int,
        sync_set_dt: Long?
    )

    // Highlights (Annotations)
    @Query("SELECT * FROM highlights WHERE book_id = :bookId AND deleted = 0 order by href, TOTAL_PROGRESSION")
    fun getHighlightsForBook(bookId: Long): Flow<List<Highlight>>

    /**
     * Same filter and order as getHighlightsForBook, but returns a one-shot blocking list instead
     * of an observable Flow.
     */
    @Query("SELECT * FROM highlights WHERE book_id = :bookId AND deleted = 0 order by href, TOTAL_PROGRESSION")
    fun getHighlightsForBookStaticMode(bookId: Long): List<Highlight>

    /**
     * Returns null when no highlight has this id.
     */
    @Query("SELECT * FROM highlights WHERE id = :highlightId")
    suspend fun getHighlightById(highlightId: Long): Highlight?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertHighlightPhysical(highlight: Highlight): Long

    /**
     * Inserts the highlight, then flags its book for sync only when the book exists and has a
     * shelves_id.
     */
    suspend fun insertHighlight(highlight: Highlight): Long {
        // The generated rowid is written back into the caller's object, so the caller sees the new
        // id.
        highlight.id = insertHighlightPhysical(highlight)
        get(highlight.bookId)?.let {
            // check if sync is ON for that book
            if (it.shelves_id != null) {
                setBookSyncFlag(highlight.bookId)
            }
        }
        return highlight.id
    }

    /**
     * Setting server_pos marks the highlight as known to the server, which moves it out of
     * getHighlightsToInsertOnServerForBook.
     */
    @Query("UPDATE highlights SET server_pos = :server_pos where id = :highlightId AND book_id = :bookId")
    suspend fun setHighlightServerPos(bookId: Long, highlightId: Long, server_pos: Int)

    /**
     * Fills updated_dt only where it is null, so existing timestamps are never overwritten.
     */
    @Query("UPDATE highlights SET updated_dt = :updated_dt where id = :highlightId AND updated_dt is null")
    suspend fun setMissingHighlightUpdatedDt(highlightId: Long, updated_dt: Long?)

    /**
     * Uses the same seconds check as resetBookSyncFlag: an updated_dt of 5000999 ms gives 5000,
     * which is within an echoed 5000, so sync is cleared; a later edit at 5001500 ms gives 5001
     * and stays pending.
     */
    @Query("UPDATE highlights SET sync = 0 WHERE id = :highlightId AND book_id = :bookId AND updated_dt / 1000 <= :updated_dt_seconds")
    suspend fun resetHighlightSyncFlag(bookId: Long, highlightId: Long, updated_dt_seconds: Long)

    /**
     * Inserts a highlight whose server_pos and updated_dt are already set; the sync and deleted
     * columns are not listed, so they take the table's defaults.
     */
    @Query("""INSERT INTO highlights(
                CREATION_DATE, 
                book_id, 
                style, 
                tint, 
                href,
                type, 
                title,
                LOCATIONS,
                total_progression,
                TEXT,
                annotation,
                server_pos,
                updated_dt) VALUES(:creation, :bookId, :style, :tint, :href, :type, :title, :location, :total_progression, :text, :annotation, :server_pos, :updated_dt)""")
    /**
     * The position comes from href and location.
     */
    suspend fun insertHighlight(
        creation: Long,
        bookId: Long,
        style: String,
        tint: Int,
        href: String,
        type: String?,
        title: String?,
        location: String,
        total_progression: Double,
        text: String,
        annotation: String,
        server_pos: Int,
        updated_dt: Long
    )

    // When user update local row, then set flag to active and do not override such row while updating bookmarks.
    // Also, there is no need to check for updated_dt when updating local annotation for the same reason (also, values for this field can be empty)
    @Query("UPDATE highlights SET style = :style, tint = :tint, sync = :sync, updated_dt = :updated_dt where id = :id")
    suspend fun updateHighlightStyle(id: Long, style: Highlight.Style, tint: Int, sync: Int, updated_dt: Long)

    /**
     * Returns silently if the book is missing; otherwise sync = 1 is set only for synced books, so
     * the edit shows up in getHighlightsToUpdateOnServerForBook.
     */
    suspend fun updateHighlightStyle(id: Long, style: Highlight.Style, tint: Int, bookId: Long) {
        val book = get(bookId) ?: return
        // updated_dt is set to now in milliseconds, which updateHighlightFromServer later compares
        // against server timestamps.
        updateHighlightStyle(id, style, tint, if (book.shelves_id != null) 1 else 0, TimeHelper.getCurrentUnixTimestampInMillis())
        // check if sync is ON for that book
        if (book.shelves_id != null) {
            setBookSyncFlag(bookId)
        }
    }

    @Query("UPDATE highlights SET annotation = :annotation, sync = :sync, updated_dt = :updated_dt where id = :id")
    suspend fun updateHighlightAnnotation(id: Long, annotation: String, sync: Int, updated_dt: Long)

    /**
     * Follows the same steps as updateHighlightStyle, but writes the annotation text instead.
     */
    suspend fun updateHighlightAnnotation(id: Long, annotation: String, bookId: Long) {
        val book = get(bookId) ?: return
        updateHighlightAnnotation(id, annotation, if (book.shelves_id != null) 1 else 0, TimeHelper.getCurrentUnixTimestampInMillis())
        // check if sync is ON for that book
        if (book.shelves_id != null) {
            setBookSyncFlag(bookId)
        }
    }

    /**
     * The row is kept with deleted = 1, so reads that filter on deleted = 0 hide it, and
     * getHighlightsToDeleteOnServerForBook can still report it.
     */
    @Query("UPDATE highlights SET deleted = 1, sync = 1 where id = :id")
    suspend fun deleteHighlightLogical(id: Long)

    @Query("DELETE FROM highlights WHERE id = :id")
    suspend fun deleteHighlightPhysical(id: Long)

    /**
     * Matches on server position within the book; every row sharing that position is removed.
     */
    @Query("DELETE FROM highlights WHERE book_id = :bookId AND server_pos = :server_pos")
    suspend fun deleteHighlight(bookId: Long, server_pos: Int)

    @Query("DELETE FROM highlights WHERE book_id = :bookId AND id = :highlightId")
    suspend fun deleteHighlight(bookId: Long, highlightId: Long)

    /**
     * Nullable counterpart of getBook, used by the default methods to skip work when the book is
     * gone.
     */
    @Query("SELECT * FROM BOOKS WHERE id = :id")
    suspend fun get(id: Long): Book?

    suspend fun deleteHighlight(id: Long) {
        // Both lookups return silently when their row is missing, so an unknown id does nothing.
        val highlight = getHighlightById(id) ?: return
        val book = get(highlight.bookId) ?: return

        // if book has different shelves_id than null, we need to confirm removal from both local and external storage
        if (book.shelves_id != null && highlight.server_pos != null) {
            // A soft delete is used only when the book syncs and the highlight has a server_pos;
            // anything the server never received is removed outright.
            deleteHighlightLogical(id)
            setBookSyncFlag(highlight.bookId)
        } else {
            // no need to store delete info - just make it hard delete
            deleteHighlightPhysical(id)
        }
    }

    /**
     * Rows without a location, soft-deleted rows and rows with a negative RESOURCE_INDEX are all
     * excluded.
     */
    @Query("SELECT * FROM BOOKMARKS WHERE LOCATION IS NOT NULL AND book_id = :bookId AND deleted = 0 AND RESOURCE_INDEX >= 0")
    fun getBookmarksForBook(bookId: Long): LiveData<List<Bookmark>>

    @Query("SELECT * FROM BOOKMARKS WHERE LOCATION IS NOT NULL AND book_id = :bookId AND deleted = 0 AND RESOURCE_INDEX >= 0")
    fun getBookmarksForBookStaticMode(bookId: Long): List<Bookmark>

    @Query("SELECT * FROM BOOKMARKS WHERE id = :id")
    suspend fun getBookmark(id: Long): Bookmark?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertBookmarkPhysical(bookmark: Bookmark): Long

    /**
     * Works like insertHighlight, storing the rowid on the bookmark and flagging a synced book.
     */
    suspend fun insertBookmark(bookmark: Bookmark): Long {
        bookmark.id = insertBookmarkPhysical(bookmark)
        get(bookmark.bookId)?.let {
            // check if sync is ON for that book
            if (it.shelves_id != null) {
                setBookSyncFlag(bookmark.bookId)
            }
        }
        // Returns 0 if the bookmark id is still null.
        return if (bookmark.id != null) bookmark.id!! else 0
    }

    @Query("UPDATE BOOKMARKS SET server_pos = :server_pos WHERE book_id = :bookId AND id = :bookmarkId")
    suspend fun setBookmarkServerPos(bookId: Long, bookmarkId: Long, server_pos: Int)

    /**
     * Unlike deleteHighlightLogical, this sets no sync flag; getBookmarksToDeleteOnServerForBook
     * finds these rows through deleted = 1 and server_pos.
     */
    @Query("UPDATE BOOKMARKS SET deleted = 1 WHERE id = :id")
    suspend fun deleteBookmarkLogical(id: Long)

    @Query("DELETE FROM BOOKMARKS WHERE id = :id")
    suspend fun deleteBookmarkPhysical(id: Long)

    @Query("DELETE FROM BOOKMARKS WHERE book_id = :bookId AND server_pos = :server_pos")
    suspend fun deleteBookmark(bookId: Long, server_pos: Int)

    @Query("DELETE FROM BOOKMARKS WHERE book_id = :bookId AND id = :bookmarkId")
    suspend fun deleteBookmark(bookId: Long, bookmarkId: Long)

    /**
     * Mirrors deleteHighlight with the condition inverted: a hard delete when either the book's
     * shelves_id or the bookmark's server_pos is null.
     */
    suspend fun deleteBookmark(id: Long) {
        val bookmark = getBookmark(id) ?: return
        val book = get(bookmark.bookId) ?: return

        // if book has no shelves_id or bookmark has no server_pos, we can physically remove an annotation
        if (book.shelves_id == null || bookmark.server_pos == null) {
            deleteBookmarkPhysical(id)
        } else {
            deleteBookmarkLogical(id)
            setBookSyncFlag(bookmark.bookId)
        }
    }

    // Overrides for annotations that were not affected locally but were changed in the web
    @Query("""
        UPDATE highlights SET style = :style, tint = :tint, annotation = :annotation, updated_dt = :updated_dt, sync = 0
        WHERE
            book_id = :bookId
            AND server_pos = :server_pos
            AND updated_dt < :updated_dt
    """)
    /**
     * A row changes only when its local updated_dt is strictly older than the server's: local 2000
     * with server 3000 updates, while local 3000 with server 3000 does not. A null local
     * updated_dt never compares true.
     */
    suspend fun updateHighlightFromServer(bookId: Long, server_pos: Int, style: String, tint: Int, annotation: String, updated_dt: Long)

    /**
     * ORDER BY sorts the single aggregate row, so it does not fix the order of ids inside the
     * string; with no matching books the aggregate is NULL.
     */
    @Query("SELECT group_concat(OBC_SHELVES_ID) FROM BOOKS WHERE OBC_SHELVES_ID IS NOT NULL AND OBC_USER_ID =:obcUserId ORDER BY OBC_SHELVES_ID DESC ")
    fun getBooksOBCShelvesIdsForUser(obcUserId: Long): String

    /**
     * Each subquery yields one row: its comma-joined ids, or 0 when it has none.
     */
    @Query("""
        SELECT b.bookmarks || ',' || db.bookmarks AS bookmarks FROM (
            SELECT ifnull(group_concat(OBC_SHELVES_ID), 0) AS bookmarks FROM DELETED_BOOKS WHERE OBC_SHELVES_ID IS NOT NULL AND OBC_USER_ID =:obcUserId ORDER BY OBC_SHELVES_ID DESC LIMIT 100
        ) db, (
            SELECT ifnull(group_concat(OBC_SHELVES_ID), 0) AS bookmarks FROM BOOKS WHERE OBC_SHELVES_ID IS NOT NULL AND OBC_USER_ID =:obcUserId ORDER BY OBC_SHELVES_ID DESC LIMIT 100
        ) b 
    """)
    /**
     * The result lists book ids, then a comma, then deleted-book ids. For books 5 and 7 with no
     * tombstones it yields "5,7,0". LIMIT applies to the single aggregate row, not to the number
     * of ids.
     */
    fun getBooksAndDeletedBooksOBCShelvesIdsForUser(obcUserId: Long): String

    /**
     * A null LAST_SYNC_DT never satisfies the < comparison, so a book that has never synced is not
     * returned.
     */
    @Query("SELECT * FROM BOOKS WHERE OBC_USER_ID = :obcUserId AND NEW_VERSION IS NOT NULL AND (CURRENT_VERSION IS NULL OR CURRENT_VERSION = 0)  AND OBC_SHELVES_ID IS NOT NULL AND LAST_SYNC_DT < :sinceTime")
    fun getBooksToLookForUpdateFromUser(obcUserId: Long, sinceTime: Long): List<Book>

    /**
     * Unfinished books come first; within each group pages sort descending, and null pages become
     * '' and sort last.
     */
    @Query("SELECT * FROM BOOKS WHERE OBC_USER_ID = :obcUserId AND NEW_VERSION IS NULL AND OBC_SHELVES_ID IS NULL ORDER BY finished asc, ifnull(pages, '') desc")
    fun getAllBooksWithoutDownloadForUser(obcUserId: Long): List<Book>

    /**
     * Matches on file name, user and shelves id together; no row changes if any of them differs.
     */
    @Query("UPDATE BOOKS SET CURRENT_VERSION = :current_version WHERE S_FILE_NAME = :file_name AND OBC_USER_ID = :user_id AND OBC_SHELVES_ID = :shelves_id")
    fun setBookMissingVersion(file_name: String, current_version: Int, user_id: Long, shelves_id: Long)

    /**
     * Matches on the new file name, so only a row that already has that file_name is updated.
     */
    @Query(
        """
        UPDATE BOOKS SET 
            NEW_VERSION = :new_version,
            NEW_S_FILE_NAME = :new_s_file_name,
            NEW_TITLE = :new_title,
            NEW_AUTHOR = :new_author,
            NEW_HAS_IMAGE = :new_has_image
        WHERE S_FILE_NAME = :new_s_file_name AND OBC_USER_ID = :user_id AND OBC_SHELVES_ID = :shelves_id """
    )
    fun setBookNewVersionInfo(
        new_version: Int,
        new_s_file_name: String,
        new_title: String?,
        new_author: String?,
        new_has_image: Int,
        user_id: Long,
        shelves_id: Long
    )

    /**
     * Finds bookmarks soft-deleted locally that still exist on the server.
     */
    @Query("select * from BOOKMARKS where server_pos IS NOT NULL AND book_id = :bookId AND deleted = 1 order by id asc")
    suspend fun getBookmarksToDeleteOnServerForBook(bookId: Long): List<Bookmark>

    /**
     * As in the shelves query, ORDER BY here does not control the order of server positions inside
     * the concatenated string.
     */
    @Query("select group_concat(server_pos) from BOOKMARKS where server_pos IS NOT NULL AND book_id = :bookId AND deleted = 0 order by id asc")
    suspend fun getActiveBookmarksServerPosStringForBook(bookId: Long): String

    @Query("select * from BOOKMARKS where server_pos IS NULL AND book_id = :bookId AND deleted = 0 order by id asc")
    suspend fun getBookmarksToInsertOnServerForBook(bookId: Long): List<Bookmark>

    @Query("select * from highlights where server_pos IS NOT NULL AND book_id = :bookId AND deleted = 1 order by id asc")
    suspend fun getHighlightsToDeleteOnServerForBook(bookId: Long): List<Highlight>

    /**
     * Finds highlights already on the server that have local edits pending, via sync = 1.
     */
    @Query("select * from highlights where server_pos IS NOT NULL AND book_id = :bookId AND sync = 1 AND deleted = 0 order by id asc")
    suspend fun getHighlightsToUpdateOnServerForBook(bookId: Long): List<Highlight>

    @Query("select * from highlights where server_pos IS NOT NULL AND book_id = :bookId AND deleted = 0 order by id asc")
    suspend fun getActiveHighlightsWithServerPosForBook(bookId: Long): List<Highlight>

    /**
     * Finds highlights with no server position yet, meaning they still need to be inserted on the
     * server.
     */
    @Query("select * from highlights where server_pos IS NULL AND book_id = :bookId AND deleted = 0 order by id asc")
    suspend fun getHighlightsToInsertOnServerForBook(bookId: Long): List<Highlight>

    /**
     * A book counts when its attempt lock has expired, its last sync is older than the sync cutoff
     * and it was created before the creation cutoff; null timestamps count as 0 and so qualify.
     */
    @Query("SELECT COUNT(id) FROM BOOKS WHERE ifnull(last_sync_attempt_dt, 0) < :timeToFailedAttempt AND ifnull(last_sync_dt, 0) < :timeToSync AND obc_user_id = :obcUserId AND CREATION_DATE < :timeSinceCreation")
    suspend fun getBooksToSyncCount(obcUserId: Long, timeSinceCreation: Long, timeToFailedAttempt: Long, timeToSync: Long): Int

    /**
     * Uses the same filter as getBooksToSyncCount, returning up to limit books ordered by type
     * descending, then id descending.
     */
    @Query("SELECT * FROM BOOKS WHERE ifnull(last_sync_attempt_dt, 0) < :timeToFailedAttempt AND ifnull(last_sync_dt, 0) < :timeToSync AND obc_user_id = :obcUserId AND CREATION_DATE < :timeSinceCreation ORDER BY type DESC, id DESC LIMIT :limit")
    suspend fun getBooksToSync(obcUserId: Long, timeSinceCreation: Long, timeToFailedAttempt: Long, timeToSync: Long, limit:Int): List<Book>

    // releases the sync lock of the given books
    @Query("UPDATE BOOKS SET last_sync_attempt_dt = 0 where id IN (:booksIds)")
    suspend fun resetLastSyncAttemptDtForBooks(booksIds: List<String>)

    /**
     * Selects a batch of due books and stamps each one with now, so later calls skip them until
     * the failed-attempt window passes.
     */
    suspend fun getBooksToSyncAndSetTheirLastSyncAttemptDt(obcUserId: Long, limit:Int, now: Long): List<Book> {
        // Each cutoff is now minus the minutes constant in milliseconds: a constant of 5 gives now
        // − 300000.
        val timeSinceCreation = now - (1000 * 60 * SyncAndGetUpdatesFromServerWorker.minutesSinceCreation)
        val timeToFailedAttempt = now - (1000 * 60 * SyncAndGetUpdatesFromServerWorker.minutesToFailedAttempt)
        val timeToSync = now - (1000 * 60 * SyncAndGetUpdatesFromServerWorker.minutesToSyncBooks)
        Timber.d("now: $now, timeSinceCreation: $timeSinceCreation, timeToFailedAttempt: $timeToFailedAttempt, timeToSync: $timeToSync")

        val booksToSync = getBooksToSync(obcUserId, timeSinceCreation, timeToFailedAttempt, timeToSync, limit)

        // marks books as "we working on it", so other processes can omit such books
        val booksToSyncIds = ArrayList<String>()
        // The extra "0" keeps the IN list non-empty even when no book was selected.
        booksToSyncIds.add("0")
        for (book in booksToSync) {
            booksToSyncIds.add(book.id.toString())
        }

        // The books are stamped after they are selected, using the same now that set the cutoffs.
        setLastSyncAttemptDtForBooks(now, booksToSyncIds)
        return booksToSync
    }

    /**
     * Returns null if the book is missing, "" once the lock is taken, or the remaining lock time
     * such as "2 minutes" when the book is already locked.
     */
    suspend fun tryToBlockSyncForBook(bookId: Long):String? {
        val book = get(bookId)
        if (book != null) {
            val now = TimeHelper.getCurrentUnixTimestampInMillis()
            // Any attempt stamped at or after lockLimit counts as holding the lock.
            val lockLimit = now - 60000L * SyncAndGetUpdatesFromServerWorker.minutesToFailedAttempt
            // If book was locked within the last 10 minutes, leave it locked
            if ((book.last_sync_attempt_dt ?: 0L) >= lockLimit) {
                // If the last attempt is 90000 ms past lockLimit, toMinutes gives 1 and adding 1
                // gives "2 minutes", so the result always rounds up.
                return (TimeUnit.MILLISECONDS.toMinutes((book.last_sync_attempt_dt ?: 0L) - lockLimit) + 1L).toString() + " minutes"
            }
            val bookIds = ArrayList<String>()
            bookIds.add(bookId.toString())
            // Takes the lock by stamping only this book with the current time.
            setLastSyncAttemptDtForBooks(now, bookIds)
            return ""
        }
        return null
    }

    /**
     * Sets pages to NULL only when the stored value starts with '[' and differs from the given
     * one; returns the number of rows changed, 0 or 1.
     */
    @Query("UPDATE BOOKS SET pages = NULL WHERE id = :bookId AND pages LIKE '[%' AND pages != :pages;")
    suspend fun checkIfPagesNeedToBeUpdateForBook(bookId: Long, pages:String): Int

    // rewrites the newest book row unchanged so that observers of the book table get notified
    @Query("UPDATE BOOKS SET id = id WHERE id = (SELECT MAX(id) FROM BOOKS)")
    fun forceBooksObserverToUpdate()
}
