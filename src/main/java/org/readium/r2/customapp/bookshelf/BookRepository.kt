/*
 * Keeps books, bookmarks and highlights in a local store through BooksDao and decides when a book
 * needs a background sync. Books without a shelf only save their last reading position. Books on a
 * shelf also track when reading started, total progress, which pages were read and whether the
 * book is finished. Each change to progress, bookmarks or highlights then calls syncBookByEvent.
 * That method enqueues a SyncBookWorker only for shelved books, only when the last sync is more
 * than 30 minutes old, and only when a Context and a network connection are present.
 */
package org.readium.r2.customapp.bookshelf

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.obdelia.reader.services.SyncBookWorker
import com.obdelia.reader.utils.TimeHelper

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.Flow

import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.domain.model.Bookmark
import org.readium.r2.customapp.domain.model.Highlight
import org.readium.r2.customapp.utils.extensions.getAuthorName
import org.readium.r2.customapp.utils.network.NetworkState
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.indexOfFirstWithHref
import org.readium.r2.shared.util.mediatype.MediaType

import timber.log.Timber

/**
 * The context is optional; when it is null every sync request is silently dropped, while all
 * database work still happens.
 */
class BookRepository(
    private val booksDao: BooksDao,
    private val context: Context? = null
) {

    fun books(user_id: Long): LiveData<List<Book>> =
        booksDao.getAllBooks(user_id)

    suspend fun get(id: Long): Book? =
        booksDao.get(id)

    suspend fun insertBook(
        href: String,
        mediaType: MediaType,
        publication: Publication,
        user_id: Long,
        shelves_id: Long?
    ): Long {
        // A new book starts with an empty JSON progression, a DOWNLOADED state and version 0; a
        // missing publication identifier is stored as an empty string.
        val book = Book(
            creation = TimeHelper.getCurrentUnixTimestampInMillis(),
            href = href,
            title = publication.metadata.title,
            author = publication.metadata.getAuthorName(),
            identifier = publication.metadata.identifier ?: "",
            progression = "{}",
            ext = ".",
            type = mediaType.toString(),
            download_state = "DOWNLOADED",
            user_id = user_id,
            shelves_id = shelves_id,
            s_file_name = "",
            current_version = 0,
        )

        return booksDao.insertBook(book)
    }

    suspend fun deleteBook(id: Long) {
        booksDao.deleteBook(id)
    }

    suspend fun saveProgression(locator: Locator, bookId: Long) {
        Timber.d("saveProgression: $locator")
        val book = booksDao.get(bookId) ?: return

        // Unshelved books skip all progress tracking and sync; only the locator JSON is stored.
        if (book.shelves_id == null) {
            booksDao.saveProgression(locator.toJSON().toString(), bookId)
        } else {
            val curTimestamp: Long = TimeHelper.getCurrentUnixTimestampInMillis()
            var doSync = false

            // started_dt is set only on the first save for the book and then never changes here.
            if (book.started_dt == null) {
                book.started_dt = curTimestamp
                doSync = true
            }

            // A missing totalProgression counts as 0.0. A lower value is still stored but triggers
            // no sync; only forward progress does.
            val totalProgression = locator.locations.totalProgression ?: 0.0
            if (book.total_progress != totalProgression) {
                if (totalProgression > book.total_progress) {
                    doSync = true
                }
                book.total_progress = totalProgression
            }

            val pageNumber = locator.locations.position
            if (pageNumber != null) {
                // pages holds distinct page positions as a comma-separated string, kept in
                // ascending order.
                if (book.pages.isEmpty()) {
                    book.pages = pageNumber.toString()
                    doSync = true
                } else {
                    // Any entry that is not an integer makes toInt throw, which aborts the save
                    // before anything is written.
                    val pagesArray = book.pages.split(",").map { it.toInt() }.toMutableList()

                    // A revisited page changes nothing and causes no sync; a new page may also
                    // pull in a short gap of earlier pages.
                    if (!pagesArray.contains(pageNumber)) {
                        pagesArray.add(pageNumber)
                        doSync = true
                        Timber.d("saveProgression add page")
                        fillPreviousPages(pagesArray, pageNumber)
                    }
                    // fillPreviousPages appends in no set order, so sorting restores the ascending
                    // form before joining.
                    pagesArray.sort()
                    book.pages = pagesArray.joinToString(",")
                    Timber.d("saveProgression book.pages = ${book.pages}")
                }

                // Only books not yet finished are checked, and only from 87% onward; nothing here
                // resets finished back to 0.
                if (book.finished == 0 && book.total_progress > 0.0 && book.total_progress >= 0.87) {
                    // Estimated total page count from the current page and the overall progression
                    val totalPages: Int = (pageNumber / book.total_progress).roundToInt()

                    // Longer books need a higher progress to count. For example, page 190 at 0.95
                    // gives 200 estimated pages, which passes only the third rule (under 600 pages
                    // and at least 0.95).
                    val ifFinished1 = totalPages < 30 && book.total_progress >= 0.87
                    val ifFinished2 = totalPages < 100 && book.total_progress >= 0.90
                    val ifFinished3 = totalPages < 600 && book.total_progress >= 0.95
                    val ifFinished4 = totalPages < 800 && book.total_progress >= 0.96
                    val ifFinished5 = totalPages < 1000 && book.total_progress >= 0.97
                    val ifFinished6 = totalPages >= 1000 && book.total_progress >= 0.98

                    Timber.d("saveProgression eval if finished: calcPages = $totalPages, " +
                            "book.total_progress = ${book.total_progress} ")

                    if (ifFinished1 || ifFinished2 || ifFinished3 || ifFinished4 || ifFinished5 || ifFinished6) {
                        // Integer 80% of the estimate: 200 pages need at least 160 recorded pages
                        // before the book is marked finished.
                        val minPagesRequired = totalPages * 80 / 100
                        val readPages = book.pages.split(",").map { it.toInt() }.toMutableList()
                        Timber.d("saveProgression eval if finished: minPagesRequired = $minPagesRequired, readPages = ${readPages.size} ")
                        if (readPages.size >= minPagesRequired) {
                            Timber.d("saveProgression book finished")
                            book.finished = 1
                            book.finished_dt = curTimestamp
                            doSync = true
                        }
                    }
                }
            }

            // The sync flag and its time go into the same write as the progress, so the stored row
            // already reflects them.
            if (doSync) {
                book.sync = 1
                book.sync_set_dt = curTimestamp
            }

            // One DAO call writes the locator and every tracked field together, whether or not
            // anything changed.
            booksDao.saveBookProgressionFullData(
                bookId,
                locator.toJSON().toString(),
                book.started_dt,
                book.total_progress,
                book.pages,
                book.finished,
                book.finished_dt,
                book.sync,
                book.sync_set_dt
            )
            // The sync check runs after the write, so it reads the updated row.
            if (doSync) {
                Timber.d("saveProgression doSync")
                syncBookByEvent(bookId)
            }
        }
    }

    /**
     * When a newly read page sits a few pages past an already recorded one, marks the pages in
     * between as read. For page 10 with 5 recorded, the scan finds 5 and then adds 6, 7, 8 and 9.
     */
    private fun fillPreviousPages(pagesArray: MutableList<Int>, page: Int) {

        Timber.d("saveProgression add page, fillPreviousPages page = $page")

        // Pages 1 and 2 have no gap that could be filled.
        if (page <= 2) {
            Timber.d("saveProgression add page, fillPreviousPages page <= 2, return")
            return
        }

        // The lookback is capped at 6 pages; for page 5 it reaches back to page 1.
        val pagesToFill = if (page > 6) {
            6
        } else {
            page - 1
        }

        Timber.d("saveProgression add page, fillPreviousPages pagesToFill = $pagesToFill")

        val minPageToFill = page - pagesToFill
        val maxPageToFill = page - 1

        // The scan starts at page - 2 because a recorded page - 1 would leave nothing between it
        // and the new page.
        var pageAux = page - 2

        Timber.d(
            "saveProgression add page, fillPreviousPages minPageToFill = $minPageToFill" +
                    ", pageAux start = $pageAux"
        )

        var doFill = false

        // Walks downward and stops at the highest recorded page within the window; if none is
        // found, nothing is filled.
        while (pageAux >= minPageToFill && !doFill) {
            Timber.d("saveProgression add page, fillPreviousPages pagesArray contains pageAux = $pageAux")

            if (pagesArray.contains(pageAux)) {
                Timber.d("saveProgression add page, fillPreviousPages pagesArray contains pageAux = $pageAux, doFill")
                doFill = true
            } else {
                pageAux -= 1
            }
        }

        // Fills from just above the page that was found up to page - 1, skipping pages already
        // present so no duplicates appear.
        if (doFill) {
            pageAux += 1

            Timber.d(
                "saveProgression add page, fillPreviousPages maxPageToFill = $maxPageToFill" +
                        ", pageAux start = $pageAux"
            )

            while (pageAux <= maxPageToFill) {
                Timber.d("saveProgression add page, fillPreviousPages pagesArray contains pageAux = $pageAux")
                if (!pagesArray.contains(pageAux)) {
                    pagesArray.add(pageAux)
                    Timber.d(
                        "saveProgression add page, fillPreviousPages " +
                                "pagesArray contains pageAux = $pageAux, append"
                    )
                }

                pageAux += 1
            }
        }
    }

    /* Bookmarks */

    suspend fun insertBookmark(
        bookId: Long,
        publication: Publication,
        locator: Locator
    ): Long {
        // The locator's href must be in the reading order; otherwise !! throws and no bookmark is
        // stored.
        val resourceIndex = publication.readingOrder
            .indexOfFirstWithHref(locator.href)!!.toLong()

        val bookmark = Bookmark(
            creation = TimeHelper.getCurrentUnixTimestampInMillis(),
            bookId = bookId,
            publicationId = publication.metadata.identifier ?: publication.metadata.title,
            resourceIndex = resourceIndex,
            resourceHref = locator.href,
            resourceType = locator.type,
            resourceTitle = locator.title ?: "",
            location = locator.locations.toJSON().toString(),
            locatorText = Locator.Text().toJSON().toString()
        )

        Timber.e(bookmark.toString())

        val bookmarkId = booksDao.insertBookmark(bookmark)

        // The sync check runs after the insert; the 30-minute limit in syncBookByEvent decides
        // whether a worker is actually enqueued.
        syncBookByEvent(bookId)

        return bookmarkId
    }

    fun bookmarksForBook(bookId: Long): LiveData<List<Bookmark>> =
        booksDao.getBookmarksForBook(bookId)

    suspend fun deleteBookmark(bookmarkId: Long, bookId: Long) {
        booksDao.deleteBookmark(bookmarkId)

        syncBookByEvent(bookId)
    }

    suspend fun highlightById(id: Long): Highlight? =
        booksDao.getHighlightById(id)

    fun highlightsForBook(bookId: Long): Flow<List<Highlight>> {
        return booksDao.getHighlightsForBook(bookId)
    }

    suspend fun addHighlight(
        bookId: Long,
        style: Highlight.Style,
        tint: Int,
        locator: Locator,
        annotation: String?
    ): Long {

        // A null annotation is stored as an empty string, as in updateHighlightAnnotation.
        val highlight = Highlight(bookId, style, tint, locator, annotation ?: "")

        val highlightId = booksDao.insertHighlight(highlight)

        syncBookByEvent(bookId)

        return highlightId
    }

    suspend fun deleteHighlight(id: Long, bookId: Long) {
        booksDao.deleteHighlight(id)

        syncBookByEvent(bookId)
    }

    suspend fun updateHighlightAnnotation(id: Long, annotation: String?, bookId: Long) {
        booksDao.updateHighlightAnnotation(id, annotation ?: "", bookId)

        syncBookByEvent(bookId)
    }

    suspend fun updateHighlightStyle(
        id: Long,
        style: Highlight.Style,
        tint: Int, bookId: Long
    ) {
        booksDao.updateHighlightStyle(id, style, tint, bookId)

        syncBookByEvent(bookId)
    }

    /**
     * Limits syncing to shelved books and to at most one request per 30-minute window, measured
     * from last_sync_dt.
     */
    private suspend fun syncBookByEvent(bookId: Long) {
        Timber.d("syncBookByEvent: $bookId")

        val book = booksDao.get(bookId) ?: return

        if (book.shelves_id != null) {
            // 1800000 ms is 30 minutes. At now = 10,000,000 the cutoff is 8,200,000, so a book
            // last synced at 9,000,000 is skipped.
            val timeSincePrevEvent = TimeHelper.getCurrentUnixTimestampInMillis() - 1800000
            Timber.d("syncBookByEvent: last_sync_dt: ${book.last_sync_dt ?: 0L}, timeSincePrevEvent: $timeSincePrevEvent")
            // A null last_sync_dt counts as 0, so a book that was never synced always qualifies.
            if ((book.last_sync_dt ?: 0L) < timeSincePrevEvent) {
                startSyncBookWorker(bookId)
            }
        }
    }

    private suspend fun startSyncBookWorker(bookId: Long) {
        context ?: return

        Timber.d("startSyncBookWorker: $bookId")

        // When offline, nothing is queued, so the change waits until a later event triggers a
        // sync.
        if (!NetworkState.isConnectionAvailable(context)) return

        val data = Data.Builder()
        // The book id is passed to the worker under the key "bookId".
        data.putLong("bookId", bookId)

        val syncBookWorker = OneTimeWorkRequest.Builder(SyncBookWorker::class.java)
            .setInputData(data.build())
            .build()

        // Each qualifying event enqueues a new one-time request; WorkManager is not asked here to
        // merge duplicate requests.
        WorkManager.getInstance(context).enqueue(syncBookWorker)
    }
}
