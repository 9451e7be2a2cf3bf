/*
 * Synchronises one book, chosen by the "bookId" input, with the server as a foreground WorkManager
 * job, then writes the server's reply into the local database. doWork shows an ongoing
 * notification and stops early when the user id is 0, there is no network, the book is missing, or
 * an attempt was made within the last ten minutes. Otherwise it calls syncAndgetUpdatesFromServer,
 * which packs the book's progress, pages, bookmarks and highlights into a JSON request, stores the
 * parsed reply in serverResponse and returns a status code for doWork to branch on. On 200, doWork
 * records missing and new versions, may post a delayed new-version notification, and applies
 * bookmark, highlight, page and sync-flag changes. The lateinit fields session, book, booksDao and
 * serverResponse are assigned inside doWork, so the helpers only work once doWork has set them.
 */
package com.obdelia.reader.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obdelia.reader.R
import com.obdelia.reader.services.forWorkRequest.RunDownloadBookNewVersionWorkerService
import com.obdelia.reader.session.Session
import com.obdelia.reader.utils.TimeHelper
import com.obdelia.reader.utils.extensions.millisToSeconds
import com.obdelia.reader.utils.extensions.secondsToMillis
import com.obdelia.reader.ws.retrofit.WS
import com.obdelia.reader.ws.retrofit.response.SyncAndGetUpdatesFromServerResponse
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.domain.model.Bookmark
import org.readium.r2.customapp.domain.model.Highlight
import org.readium.r2.customapp.utils.network.NetworkState
import retrofit2.Response
import timber.log.Timber

/**
 * Each run gets a fresh worker instance, so these fields hold state for a single sync. Every
 * return in doWork is Result.success, which tells WorkManager not to retry the work.
 */
class SyncBookWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        const val TAG = "com.obdelia.reader.SyncBookWorker"
    }

    /**
     * Assigned at the start of doWork. The request reads session.userId and session.userKey from
     * it.
     */
    private lateinit var session: Session
    /**
     * Loaded in doWork from the DAO, and checked there to have a non-null id before any helper
     * uses it.
     */
    private lateinit var book: Book
    /**
     * Assigned only when syncAndgetUpdatesFromServer returns 200, which is the only branch of
     * doWork that reads it. Reading it earlier throws, because it is lateinit.
     */
    private lateinit var serverResponse: SyncAndGetUpdatesFromServerResponse
    private lateinit var booksDao: BooksDao
    /**
     * Seconds since the epoch, truncated to Int, used as the id of the foreground notification.
     * For example, 1,234,567 ms gives 1,234.
     */
    private val notificationId = (TimeHelper.getCurrentUnixTimestampInMillis() / 1000).toInt()
    /**
     * Captured once when the worker is built. Every fallback timestamp and the last-sync time in
     * one run share this millisecond value.
     */
    private val now = TimeHelper.getCurrentUnixTimestampInMillis()

    override suspend fun doWork(): Result {
        Timber.e("doWork")
        val searchingString = applicationContext.getString(R.string.get_updates_from_server_notification_searching)
        val notificationForeGroundInfo = createForegroundInfo(searchingString)
        // The worker is promoted to the foreground before any check, so even runs that return at
        // once show the searching notification while they last.
        setForeground(notificationForeGroundInfo)
        session = Session.getInstance(applicationContext)
        // With user id 0 the run ends before any database or network work.
        if (session.userId == 0L) {
            Timber.d("stopSelf")
            return Result.success()
        }
        if (NetworkState.isConnectionAvailable(applicationContext).not()) {
            Timber.d("noConnectionAvailable")
            return Result.success()
        }
        booksDao = BookDatabase.getDatabase(applicationContext).booksDao()
        // Missing input data defaults to 0, which is handled the same as having no book.
        val bookId = inputData.getLong("bookId", 0)
        if (bookId == 0L) {
            Timber.d("return: no bookId")
            return Result.success()
        }
        book = booksDao.getBook(bookId)
        // This check is what the later book.id!! assertions in the helpers rely on.
        if (book.id == null) {
            Timber.d("return: book not found")
            return Result.success()
        }
        // 600000 ms is ten minutes. With now = 5,000,000 the cutoff is 4,400,000, so an attempt
        // stored at 4,500,000 ends the run. An attempt at 4,300,000, or a null attempt (read as
        // 0), lets it continue.
        val tenMinutesAgo = now - 600000
        if ((book.last_sync_attempt_dt ?: 0) >= tenMinutesAgo) {
            Timber.d("return: last_sync_attempt_dt")
            return Result.success()
        }
        // Returns 200 with serverResponse set, 400 on a transport, HTTP or parse failure, or the
        // status carried in an error body.
        val responseCode = syncAndgetUpdatesFromServer()
        // Any code other than 200 and 0 resets the book's last sync attempt time before the
        // branches below. This includes 400, 401 and any unlisted status.
        if (responseCode != 200 && responseCode != 0) {
            // error
            resetLastSyncAttemptDtForBooks()
        }
        if (responseCode == 0) {
            return Result.success()
        } else if (responseCode == 400) {
            return Result.success()
        } else if (responseCode == 401) {
            // Sends an implicit broadcast carrying only the logout action. The worker itself still
            // reports success.
            val iLogout = Intent()
            iLogout.action = "com.obdelia.reader.BROADCAST_ACTION_LOGOUT"
            applicationContext.sendBroadcast(iLogout)
            return Result.success()
        } else if (responseCode == 200) {

            Timber.d("serverResponse")
            Timber.d("serverResponse: $serverResponse")

            Timber.e("books_missing_version: ${serverResponse.books_missing_version}")
            // Each book the server lists as missing a version gets that version recorded for this
            // user and shelf.
            for (bookServerData in serverResponse.books_missing_version) {
                bookServerData.print()
                booksDao.setBookMissingVersion(bookServerData.file_name, bookServerData.current_version, session.userId, bookServerData.shelves_id)
            }

            Timber.e("books_with_new_version_available: ${serverResponse.books_with_new_version_available}")
            // Stores the new-version info for each entry in turn, until the first entry whose
            // shelves_id matches this book while the in-memory book has no new_version. The loop
            // breaks there, so later entries are not written in this run. The check reads the book
            // as loaded before these writes.
            for (bookServerData in serverResponse.books_with_new_version_available) {
                bookServerData.print()
                booksDao.setBookNewVersionInfo(bookServerData.current_version, bookServerData.file_name, bookServerData.title, bookServerData.author, bookServerData.has_image, session.userId, bookServerData.shelves_id)
                if (book.shelves_id == bookServerData.shelves_id && book.new_version == null) {
                    // The notification is posted from a one-thread executor after a one-second
                    // delay, outside the coroutine, so doWork carries on without waiting for it.
                    val executor = Executors.newSingleThreadScheduledExecutor()
                    executor.schedule({
                        createNotificationForNewBookVersionAvailable(book)
                    }, 1, TimeUnit.SECONDS)
                    // The scheduled notification still runs; then the thread ends.
                    executor.shutdown()
                    break
                }
            }
            // Sent once whenever the list is non-empty, even if the loop above broke early.
            if (serverResponse.books_with_new_version_available.isNotEmpty()) {
                sendBroadcastBooksUpdated()
            }


            Timber.e("books_sync: ")
            // Each entry is keyed by its local_id and shelves_id. The steps run in a fixed order:
            // bookmarks, then highlights, pages, the sync flag and finally the last sync time.
            serverResponse.books_sync.forEach {

                it.print()

                Timber.e("bookmarks.inserted: ")
                it.bookmarks.inserted.forEach { bookmarkServerData ->
                    bookmarkServerData.print()
                    // The server confirms a locally created bookmark by returning its local id
                    // with the new server_pos. A null local id falls back to 0.
                    booksDao.setBookmarkServerPos(it.local_id, bookmarkServerData.local_id ?: 0, bookmarkServerData.server_pos)
                }
                Timber.e("bookmarks.deleted: ")
                it.bookmarks.deleted.forEach { bookmarkServerData ->
                    bookmarkServerData.print()
                    booksDao.deleteBookmark(it.local_id, bookmarkServerData.local_id ?: 0)
                }
                Timber.e("bookmarks.insert: ")
                it.bookmarks.insert.forEach { bookmarkServerData ->
                    bookmarkServerData.print()
                    // Server times arrive in seconds and are stored in milliseconds, so 1,234 s
                    // becomes 1,234,000 ms. A null creation_dt stays null here, whereas inserted
                    // highlights fall back to now.
                    val bookmark = Bookmark(
                        creation = bookmarkServerData.creation_dt?.secondsToMillis(),
                        bookId = it.local_id,
                        publicationId = "",
                        resourceIndex = 0,
                        resourceHref = bookmarkServerData.href,
                        resourceType = bookmarkServerData.type,
                        resourceTitle = bookmarkServerData.title,
                        location = bookmarkServerData.location,
                        locatorText = "{}",
                        server_pos = bookmarkServerData.server_pos
                    )
                    booksDao.insertBookmark(bookmark)
                }
                Timber.e("bookmarks.delete: ")
                it.bookmarks.delete.forEach { bookmarkServerData ->
                    bookmarkServerData.print()
                    // Deletions coming from the server are keyed by server_pos, unlike the deleted
                    // list above, which passes the local id.
                    booksDao.deleteBookmark(it.local_id, bookmarkServerData.server_pos)
                }

                Timber.e("highlights.inserted: ")
                it.highlights.inserted.forEach { highlightServerData ->
                    highlightServerData.print()
                    booksDao.setHighlightServerPos(it.local_id, highlightServerData.local_id ?: 0, highlightServerData.server_pos)
                }
                Timber.e("highlights.deleted: ")
                it.highlights.deleted.forEach { highlightServerData ->
                    highlightServerData.print()
                    booksDao.deleteHighlight(it.local_id, highlightServerData.local_id ?: 0)
                }
                Timber.e("highlights.updated: ")
                it.highlights.updated.forEach { highlightServerData ->
                    highlightServerData.print()
                    // updated_dt is passed in seconds here, while the insert and update steps
                    // below convert it to milliseconds. A null value falls back to now converted
                    // to seconds.
                    booksDao.resetHighlightSyncFlag(it.local_id, highlightServerData.local_id ?: 0, highlightServerData.updated_dt ?: now.millisToSeconds())
                }

                Timber.e("highlights.insert: ")
                it.highlights.insert.forEach { highlightServerData ->
                    highlightServerData.print()
                    // The server sends color names. getTintValueFromColorName turns a name into
                    // the local tint int, the reverse of getTintColorName used when sending.
                    val highlightTintInt = Highlight.getTintValueFromColorName(highlightServerData.color)
                    booksDao.insertHighlight(
                        creation = highlightServerData.creation_dt?.secondsToMillis() ?: now,
                        bookId = it.local_id,
                        style = highlightServerData.style,
                        href = highlightServerData.href,
                        type = highlightServerData.type,
                        title = highlightServerData.title,
                        tint = highlightTintInt,
                        location = highlightServerData.location,
                        total_progression = highlightServerData.total_progression,
                        text = highlightServerData.text,
                        annotation = highlightServerData.annotation,
                        server_pos = highlightServerData.server_pos,
                        updated_dt = highlightServerData.updated_dt?.secondsToMillis() ?: now)
                }
                Timber.e("highlights.delete: ")
                it.highlights.delete.forEach { highlightServerData ->
                    highlightServerData.print()
                    booksDao.deleteHighlight(it.local_id, highlightServerData.server_pos)
                }
                Timber.e("highlights.update: ")
                it.highlights.update.forEach { highlightServerData ->
                    highlightServerData.print()
                    // When the server gives no update time, now is used; it is already in
                    // milliseconds.
                    val updated_dt = highlightServerData.updated_dt?.secondsToMillis() ?: now
                    booksDao.updateHighlightFromServer(it.local_id, highlightServerData.server_pos, highlightServerData.style, Highlight.getTintValueFromColorName(highlightServerData.color), highlightServerData.annotation, updated_dt)
                }

                if (it.pages.isNotEmpty()) {
                    // Pages are comma-separated page numbers. The merge below runs only when this
                    // DAO check returns a positive count.
                    val updatePages = booksDao.checkIfPagesNeedToBeUpdateForBook(it.local_id, it.pages)
                    if (updatePages > 0) {
                        val localBook = booksDao.getBook(it.local_id)
                        // With no local pages, the server's string is stored unchanged.
                        if (localBook.pages.isEmpty()) {
                            booksDao.setBookPages(it.local_id, it.shelves_id, it.pages)
                        } else {
                            // Merge the server pages into the local ones
                            val serverPagesArray = it.pages.split(",").map { page ->
                                page.toInt()
                            }
                            // toInt throws NumberFormatException for any piece that is not an
                            // integer, such as the empty piece after a trailing comma, and that
                            // exception ends doWork.
                            val localPagesArray = localBook.pages.split(",").map { page ->
                                page.toInt()
                            }?.toMutableList()
                            // Builds the union of both lists. Local "1,5,9" plus server "3,5,12"
                            // gives [1,5,9,3,12], which sorts to "1,3,5,9,12". A value already
                            // present is skipped, so a repeat in the server list is added once,
                            // while repeats already in the local list remain.
                            serverPagesArray.forEach { page ->
                                if (localPagesArray?.contains(page) == false) {
                                    localPagesArray.add(page)
                                }
                            }
                            Timber.d("localPagesArray pre sort: $localPagesArray")
                            localPagesArray?.sort()
                            Timber.d("localPagesArray post sort: $localPagesArray")
                            val pages = localPagesArray?.joinToString(separator = ",") { page ->
                                "$page"
                            } ?: ""
                            booksDao.setBookPages(it.local_id, it.shelves_id, pages)
                        }
                    }
                }

                // Only a sync value of 1 resets the flag, using the server's sync_set_dt or now,
                // both in seconds.
                if (it.sync == 1) {
                    booksDao.resetBookSyncFlag(it.local_id, it.shelves_id, it.sync_set_dt ?: now.millisToSeconds())
                }

                // Written for every entry in books_sync, as now in milliseconds.
                booksDao.setLastSyncDtForBook(now, it.local_id, it.shelves_id)
            }

        }
        Timber.d("doWork end")
        return Result.success()
    }

    /**
     * Runs on the executor thread, not in the coroutine. It receives the book loaded in doWork,
     * whose id was already checked to be non-null.
     */
    private fun createNotificationForNewBookVersionAvailable(book: Book) {

        // A fresh id per notification, at one-second resolution. The book's id is the tag, so the
        // notifications of two books posted within one second don't replace each other.
        val notificationId = (TimeHelper.getCurrentUnixTimestampInMillis() / 1000).toInt()

        val channelId = applicationContext.getString(R.string.download_book_new_version_notification_channel_id)
        val channelName = applicationContext.getString(R.string.download_book_new_version_notification_channel_name)

        // The service receives the book id and the same notificationId that notify uses below.
        val downloadBookIntent = Intent(applicationContext, RunDownloadBookNewVersionWorkerService::class.java)
        downloadBookIntent.putExtra("bookId", book.id)
        downloadBookIntent.putExtra("notificationId", notificationId)

        // Intent equality ignores extras, so the book's id is the request code: each book keeps
        // its own pending intent, and FLAG_UPDATE_CURRENT only refreshes that book's extras.
        val downloadBookPendingIntent = PendingIntent.getService(applicationContext, book.id!!.toInt(), downloadBookIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(applicationContext.getString(R.string.inform_download_book_new_version_notification_title))
                .setTicker(applicationContext.getString(R.string.inform_download_book_new_version_notification_title))
                .setContentText(applicationContext.getString(R.string.inform_download_book_new_version_notification_text, book.title))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        // Lollipop and later use the icon_notification_t drawable; older versions use
        // icon_notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            builder.setSmallIcon(R.drawable.icon_notification)
        }

        builder.addAction(R.drawable.baseline_file_download_24, applicationContext.getString(R.string.download), downloadBookPendingIntent)

        // Channels exist only from Android O. There, the low importance set in
        // createNotificationChannel governs; setPriority only takes effect on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel = createNotificationChannel(channelId, channelName)
            builder.setChannelId(channel.id)
        }

        with(NotificationManagerCompat.from(applicationContext)) {
            // Posting again with the same tag and id pair replaces the notification already shown.
            notify(book.id.toString(), notificationId, builder.build())
        }
    }

    /**
     * Passes the ids as strings: "0" followed by this book's id. It reads the lateinit book and
     * booksDao, so it only runs after doWork has set both.
     */
    private suspend fun resetLastSyncAttemptDtForBooks() {
        val list = ArrayList<String>()
        list.add("0")
        list.add(book.id.toString())
        booksDao.resetLastSyncAttemptDtForBooks(list)
    }

    /**
     * Builds a body of the form {"books":[...]} holding exactly this one book, and maps the
     * outcome to an Int status for doWork.
     */
    private suspend fun syncAndgetUpdatesFromServer(): Int {

        Timber.d("syncAndgetUpdatesFromServer")

        val books = JSONArray()

        book.print()
        val jsonBook = JSONObject()
        // Local times in milliseconds are sent in seconds. org.json's put removes the key when the
        // value is null, so a null started_dt, finished_dt or sync_set_dt is left out of the JSON.
        jsonBook.put("local_id", book.id!!)

        jsonBook.put("shelves_id", book.shelves_id)
        jsonBook.put("current_version", book.current_version)
        jsonBook.put("started_dt", book.started_dt?.millisToSeconds())
        jsonBook.put("total_progress", book.total_progress)
        jsonBook.put("pages", book.pages)
        jsonBook.put("finished", book.finished)
        jsonBook.put("finished_dt", book.finished_dt?.millisToSeconds())
        jsonBook.put("sync", book.sync)
        jsonBook.put("sync_set_dt", book.sync_set_dt?.millisToSeconds())

        val bookmarks = JSONObject()
        val bookId = book.id!!
        var bookmarksServerPos = booksDao.getActiveBookmarksServerPosStringForBook(bookId)
        Timber.d("bookmarksServerPos: $bookmarksServerPos")
        // Positions of the bookmarks still active locally, in the single string the DAO builds.
        bookmarks.put("bookmarksServerPos", bookmarksServerPos)
        var jsonBookmarksArray = JSONArray()
        // Each bookmark not yet on the server goes out with its local id, which the reply's
        // inserted list uses to match it back. A null totalProgression is sent as 0.
        val bookmarksToInsert = booksDao.getBookmarksToInsertOnServerForBook(bookId)
        bookmarksToInsert.forEach {
            val jsonBookmark = JSONObject()
            jsonBookmark.put("local_id", it.id!!)
            jsonBookmark.put("creation_dt", it.creation?.millisToSeconds() ?: now.millisToSeconds())
            jsonBookmark.put("href", it.resourceHref)
            jsonBookmark.put("type", it.resourceType)
            jsonBookmark.put("title", it.resourceTitle)
            jsonBookmark.put("location", it.location)
            jsonBookmark.put("total_progression", it.locator.locations.totalProgression ?: 0)
            jsonBookmarksArray.put(jsonBookmark)
        }
        bookmarks.put("insert", jsonBookmarksArray)

        jsonBookmarksArray = JSONArray()
        // Deletions carry both the local id and server_pos, so the reply's deleted list can name
        // the local row.
        val bookmarksToDelete = booksDao.getBookmarksToDeleteOnServerForBook(bookId)
        bookmarksToDelete.forEach {
            val jsonBookmark = JSONObject()
            jsonBookmark.put("local_id", it.id!!)
            jsonBookmark.put("server_pos", it.server_pos)
            jsonBookmarksArray.put(jsonBookmark)
        }
        bookmarks.put("delete", jsonBookmarksArray)

        jsonBook.put("bookmarks", bookmarks)

        val highlights = JSONObject()

        val jsonHighlightsArray = JSONArray()
        // For highlights already on the server, only server_pos and the update time, in seconds,
        // are sent.
        val activeAndOnServerList = booksDao.getActiveHighlightsWithServerPosForBook(bookId)
        activeAndOnServerList.forEach {
            val jsonHighlight = JSONObject()
            jsonHighlight.put("server_pos", it.server_pos)
            jsonHighlight.put("updated_dt", it.updated_dt?.millisToSeconds() ?: now.millisToSeconds())
            jsonHighlightsArray.put(jsonHighlight)
        }

        highlights.put("activeAndOnServerList", jsonHighlightsArray)

        val highlightsToInsert = booksDao.getHighlightsToInsertOnServerForBook(bookId)
        var insertHighlightsArray = JSONArray()
        highlightsToInsert.forEach {
            val jsonHighlight = JSONObject()
            jsonHighlight.put("local_id", it.id)
            jsonHighlight.put("creation_dt", it.creation?.millisToSeconds() ?: now.millisToSeconds())
            jsonHighlight.put("style", it.style.value)
            jsonHighlight.put("color", it.getTintColorName())
            jsonHighlight.put("href", it.href)
            jsonHighlight.put("type", it.type)
            jsonHighlight.put("title", it.title ?: "")
            jsonHighlight.put("location", it.locations.toJSON().toString())
            jsonHighlight.put("total_progression", it.totalProgression)
            jsonHighlight.put("text", it.text.toJSON().toString())
            jsonHighlight.put("annotation", it.annotation)
            // A highlight with no updated_dt takes its creation time, or now. That value is
            // written to the database before the request goes out, so it stays even if the request
            // fails.
            if (it.updated_dt == null) {
                it.updated_dt = it.creation ?: now
                booksDao.setMissingHighlightUpdatedDt(it.id, it.updated_dt)
            }
            jsonHighlight.put("updated_dt", it.updated_dt?.millisToSeconds() ?: now.millisToSeconds())
            insertHighlightsArray.put(jsonHighlight)
        }
        highlights.put("insert", insertHighlightsArray)

        insertHighlightsArray = JSONArray()
        val highlightsToDelete = booksDao.getHighlightsToDeleteOnServerForBook(bookId)
        highlightsToDelete.forEach {
            val jsonHighlight = JSONObject()
            jsonHighlight.put("local_id", it.id)
            jsonHighlight.put("server_pos", it.server_pos)
            insertHighlightsArray.put(jsonHighlight)
        }
        highlights.put("delete", insertHighlightsArray)

        insertHighlightsArray = JSONArray()
        // Updates send only style, color, annotation, server_pos and updated_dt; text and location
        // are not resent.
        val highlightsToUpdate = booksDao.getHighlightsToUpdateOnServerForBook(bookId)
        highlightsToUpdate.forEach {
            val jsonHighlight = JSONObject()
            jsonHighlight.put("local_id", it.id)
            jsonHighlight.put("style", it.style.value)
            jsonHighlight.put("color", it.getTintColorName())
            jsonHighlight.put("annotation", it.annotation)
            jsonHighlight.put("server_pos", it.server_pos)
            jsonHighlight.put("updated_dt", it.updated_dt?.millisToSeconds() ?: now.millisToSeconds())
            insertHighlightsArray.put(jsonHighlight)
        }
        highlights.put("update", insertHighlightsArray)

        jsonBook.put("highlights", highlights)
        books.put(jsonBook)

        val obj = JSONObject()
        obj.put("books", books)
        val booksJSONString = obj.toString()
        Timber.d("books: $booksJSONString")

        var res: Response<SyncAndGetUpdatesFromServerResponse>
        // Any exception while creating the client or making the call counts as 400.
        try {
            val ws = WS.create(applicationContext)
            res = ws.syncAndGetUpdatesFromServer(session.userId, session.userKey, booksJSONString)
        } catch (e: Exception) {
            e.printStackTrace()
            return 400 // server_error
        }

        // res is not null
        try {
            // A non-success HTTP response, a null body or a parse exception all end as 400. A body
            // with error set passes its own status through, which doWork may treat as 0 or 401.
            if (res.isSuccessful) {
                val syncAndGetUpdatesFromServerResponse = res.body()
                if (syncAndGetUpdatesFromServerResponse != null) { // response body not empty
                    if (syncAndGetUpdatesFromServerResponse.error) {
                        return syncAndGetUpdatesFromServerResponse.status
                    }
                    // This is the only place serverResponse is assigned, which is why doWork reads
                    // it only on 200.
                    serverResponse = syncAndGetUpdatesFromServerResponse

                    return 200 // codi_status_success
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return 400 // codi_status_server_error
    }

    /**
     * Sends an implicit broadcast with no extras. Only receivers registered for this action get
     * it.
     */
    private fun sendBroadcastBooksUpdated() {
        val booksUpdated = Intent()
        booksUpdated.action = "com.obdelia.reader.BROADCAST_ACTION_BOOKS_UPDATED"
        applicationContext.sendBroadcast(booksUpdated)
    }

    /**
     * Builds the ongoing foreground notification. progress becomes its text, its cancel action
     * calls WorkManager's cancel intent for this work id, and its id is the notificationId field
     * fixed when the worker was built.
     */
    private fun createForegroundInfo(progress: String): ForegroundInfo {

        val title = applicationContext.getString(R.string.sync_book_notification_title_for_single_book)
        val cancel = applicationContext.getString(R.string.cancel)
        // This PendingIntent can be used to cancel the worker
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(id)

        val channelId = applicationContext.getString(R.string.sync_book_notification_channel_id)
        val channelName = applicationContext.getString(R.string.sync_book_notification_channel_name)

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(progress)
                .setOngoing(true)
        // Add the cancel action to the notification which can
        // be used to cancel the worker
                .addAction(android.R.drawable.ic_delete, cancel, intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            builder.setSmallIcon(R.drawable.icon_notification)
        }
        // Registers the same low-importance channel kind used for the new-version notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel: NotificationChannel = createNotificationChannel(channelId, channelName)
            builder.setChannelId(channel.id)
        }
        return ForegroundInfo(notificationId, builder.build())
    }

    /**
     * Requires Android O, so both callers check VERSION_CODES.O first. Every channel created here
     * gets IMPORTANCE_LOW, both the sync channel and the new-version channel.
     */
    private fun createNotificationChannel(id: String, name: String): NotificationChannel {
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(id, name, importance)
        // Register the channel with the system. You can't change the importance
        // or other notification behaviors after this.
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
        return channel
    }

}
