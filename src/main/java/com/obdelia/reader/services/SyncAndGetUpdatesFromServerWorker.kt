/*
 * Runs as a WorkManager coroutine worker that exchanges reading data with a server in batches: it
 * shows a foreground notification, returns early when there is no user or no connection, then
 * repeats doSync until a pass reports no more work or an error. On each pass,
 * syncAndgetUpdatesFromServer takes up to limitBooks books from BooksDao, writes their progress,
 * pages, bookmarks and highlights as JSON, posts it and keeps the parsed reply in serverResponse;
 * doSync then writes that reply into the database. The two methods share state through fields:
 * booksList holds the current batch, serverResponse the last successful reply, and now one
 * millisecond timestamp taken when the worker is built. Local times are held in milliseconds and
 * sent or received in seconds. When the server reports a new version of a book, the worker posts a
 * delayed notification whose action starts a download service, and it broadcasts that books were
 * updated.
 */
package com.obdelia.reader.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.RequiresApi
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
import java.util.ArrayList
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
import timber.log.Timber

/**
 * Each run first becomes a foreground worker and only then checks the session and the network, so
 * the notification is shown even when the run ends at once.
 */
class SyncAndGetUpdatesFromServerWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    companion object {
        const val TAG = "com.obdelia.reader.SyncAndGetUpdatesFromServerWorker"
        /**
         * Id of the foreground progress notification from createForegroundInfo. Download
         * notifications use ids taken from the clock, so they don't reuse this one.
         */
        const val NOTIFICATION_ID = 3
        const val minutesSinceCreation = 15
        const val minutesSincePrevEvent = 30
        const val minutesToFailedAttempt = 10
        const val minutesToSyncBooks = 60 * 4
        const val limitBooks = 5 //synchronize N books at a time
    }

    private lateinit var session: Session
    private lateinit var booksDao: BooksDao
    /**
     * Taken once, in milliseconds, when the worker is constructed. Every batch in a run uses this
     * same value as its sync-attempt time, its last-sync time and its fallback timestamp. Where
     * seconds are needed it goes through millisToSeconds.
     */
    private val now = TimeHelper.getCurrentUnixTimestampInMillis()
    /**
     * Assigned only on the success path of syncAndgetUpdatesFromServer. doSync reads it only after
     * a status of 200, so it is never read before it is set.
     */
    private lateinit var serverResponse: SyncAndGetUpdatesFromServerResponse
    /**
     * Replaced on each pass by the batch that the DAO returns. doSync and
     * resetLastSyncAttemptDtForBooks read whatever the latest pass stored.
     */
    private lateinit var booksList: List<Book>

    /**
     * Builds the ongoing notification that setForeground needs. Its cancel action uses the
     * PendingIntent that WorkManager makes from this worker's id, so tapping it cancels this work
     * request.
     */
    private fun createForegroundInfo(progress: String): ForegroundInfo {

        val channelId = applicationContext.getString(R.string.get_updates_from_server_notification_channel_id)
        val channelName = applicationContext.getString(R.string.get_updates_from_server_notification_channel_name)
        val title = applicationContext.getString(R.string.get_updates_from_server_notification_title)
        val cancel = applicationContext.getString(R.string.cancel)
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(getId())

        val notificationCompatBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(progress)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_delete, cancel, intent)

        // Picks the small icon by API level: devices from Lollipop on get the icon_notification_t
        // drawable, older ones get icon_notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationCompatBuilder.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            notificationCompatBuilder.setSmallIcon(R.drawable.icon_notification)
        }

        // Channels exist only from Android O. Before O the builder's channel id has no effect, so
        // no channel is created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = createNotificationChannel(channelId, channelName)
            notificationCompatBuilder.setChannelId(notificationChannel.id)
        }

        return ForegroundInfo(NOTIFICATION_ID, notificationCompatBuilder.build())
    }

    /**
     * Creates the notification channel used by this worker's notifications.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): NotificationChannel {
        // Low importance, so the notification shows without sound. If a channel with this id
        // already exists, the call creates no second channel.
        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(notificationChannel)
        return notificationChannel
    }

    override suspend fun doWork(): Result {
        Timber.e("doWork");
        val progress = applicationContext.getString(R.string.get_updates_from_server_notification_searching)
        val foregroundInfo = createForegroundInfo(progress)
        // Must come before any long work, because WorkManager shows this notification while the
        // worker runs in the foreground.
        setForeground(foregroundInfo)

        session = Session.getInstance(applicationContext)

        // A user id of 0 ends the run at once. Returning success rather than failure means
        // WorkManager neither retries nor reports an error.
        if (session.userId == 0L) {
            Timber.d("stopSelf");
            return Result.success()
        }

        // With no connection the run also ends as a success, so nothing is retried within this
        // run.
        if (NetworkState.isConnectionAvailable(applicationContext) == false) {
            Timber.d("noConnectionAvailable");
            return Result.success()
        }

        booksDao = BookDatabase.getDatabase(applicationContext).booksDao()

        // doSync returns true only after a batch is applied (status 200). An empty batch (0) or
        // any error status stops the loop, and doWork still reports success.
        var startSync = true
        do {
            startSync = doSync()
        } while (startSync)

        Timber.d("doWork end");
        return Result.success()
    }

    /**
     * Applies one round trip and returns true when another batch should be tried. Status values
     * come from syncAndgetUpdatesFromServer: 0 for an empty batch, 200 for an applied reply, 400
     * for a transport or HTTP failure, and any other value is the status that the server put in an
     * error reply.
     */
    private suspend fun doSync(): Boolean {
        Timber.d("doSync start");
        val status = syncAndgetUpdatesFromServer()

        // Runs for every failure status (400, 401 or any other server status) but not for success
        // or an empty batch. The fetch in syncAndgetUpdatesFromServer stamped the batch with a
        // sync-attempt time, and this passes the batch's ids back to the DAO's reset.
        if (status != 200 && status != 0) { //has books to update
            resetLastSyncAttemptDtForBooks()
        }

        if (status == 0) { //no books to update
            return false
        } else if (status == 400) {
            return false
        } else if (status == 401) {
            // A 401 sends an app-wide logout broadcast and stops the loop. The batch has already
            // been reset by the step above.
            val intent = Intent()
            intent.action = "com.obdelia.reader.BROADCAST_ACTION_LOGOUT"
            applicationContext.sendBroadcast(intent)
            return false
        } else if (status == 200) {
            Timber.d("serverResponse");
            Timber.d("serverResponse: %s", serverResponse);

            Timber.e("books_missing_version: ${serverResponse.books_missing_version}");
            // Each entry is written into the DAO by file name, version, user and shelf. No
            // notification or broadcast comes from this list.
            serverResponse.books_missing_version.forEach { responseBook ->
                responseBook.print()

                booksDao.setBookMissingVersion(
                    responseBook.file_name,
                    responseBook.current_version,
                    session.userId,
                    responseBook.shelves_id
                )
            }

            Timber.e("books_with_new_version_available: ${serverResponse.books_with_new_version_available}");
            serverResponse.books_with_new_version_available.forEach { responseBook ->
                responseBook.print()

                booksDao.setBookNewVersionInfo(
                    responseBook.current_version,
                    responseBook.file_name,
                    responseBook.title,
                    responseBook.author,
                    responseBook.has_image,
                    session.userId,
                    responseBook.shelves_id
                )

                // booksList was read before setBookNewVersionInfo ran, so new_version == null here
                // means the book had no new version stored when this batch was fetched. Only the
                // first matching local book gets a notification, and break stops the search.
                for (book in booksList) {
                    if (book.shelves_id == responseBook.shelves_id && book.new_version == null) {
                        //delayed notification
                        val executor = Executors.newSingleThreadScheduledExecutor()

                        // A fresh single-thread scheduler per book posts the notification one
                        // second later, outside the coroutine. Two books in one reply give two
                        // schedulers.
                        executor.schedule({
                            createNotificationForNewBookVersionAvailable( book )
                        }, 1, TimeUnit.SECONDS)
                        // The scheduled notification still runs; then the thread ends.
                        executor.shutdown()

                        break
                    }
                }
            }

            // Sent once per batch, and only when the reply listed at least one book with a new
            // version.
            if (serverResponse.books_with_new_version_available.isNotEmpty()) sendBroadcastBooksUpdated()

            Timber.e("books_sync: ");
            // Every entry carries the book's local_id and shelves_id. The sections below run in a
            // fixed order for each book: bookmarks, highlights, pages, sync flag, then last-sync
            // time.
            serverResponse.books_sync.forEach { responseBook ->
                responseBook.print()

                //bookmarks
                Timber.e("bookmarks.inserted: ");
                // "inserted" acknowledges bookmarks that this client uploaded. The server_pos is
                // stored on the local row found by its local id, and a null local id becomes 0.
                responseBook.bookmarks.inserted.forEach { responseBookmark ->
                    responseBookmark.print()

                    booksDao.setBookmarkServerPos(
                        responseBook.local_id,
                        responseBookmark.local_id ?: 0L,
                        responseBookmark.server_pos
                    )
                }

                Timber.e("bookmarks.deleted: ");
                // "deleted" acknowledges deletions that this client sent. The local row is removed
                // by its local id.
                responseBook.bookmarks.deleted.forEach { responseBookmark ->
                    responseBookmark.print()

                    booksDao.deleteBookmark(
                        responseBook.local_id,
                        responseBookmark.local_id ?: 0L
                    )
                }

                Timber.e("bookmarks.insert: ");
                // "insert" holds bookmarks created elsewhere. Each one is built with a null id, a
                // creation time changed from seconds to milliseconds, and the server's server_pos.
                // Several fields are filled with fixed values ("", 0L, "{}").
                responseBook.bookmarks.insert.forEach { responseBookmark ->
                    responseBookmark.print()

                    val bookmark = Bookmark(
                        null,
                        responseBookmark.creation_dt?.secondsToMillis(),
                        responseBook.local_id,
                        "",
                        0L,
                        responseBookmark.href,
                        responseBookmark.type,
                        responseBookmark.title,
                        responseBookmark.location,
                        "{}",
                        responseBookmark.server_pos
                    )
                    booksDao.insertBookmarkPhysical(bookmark)
                }

                Timber.e("bookmarks.delete: ");
                // "delete" holds bookmarks removed elsewhere. The same DAO method as above gets
                // the server_pos as its second argument instead of a local id.
                responseBook.bookmarks.delete.forEach { responseBookmark ->
                    responseBookmark.print()

                    booksDao.deleteBookmark(
                        responseBook.local_id,
                        responseBookmark.server_pos
                    )
                }

                //highlights
                Timber.e("highlights.inserted: ");
                // Same pattern as the bookmark acknowledgements: the server_pos is stored for each
                // uploaded highlight, found by its local id.
                responseBook.highlights.inserted.forEach { responseHighlight ->
                    responseHighlight.print()

                    booksDao.setHighlightServerPos(
                        responseBook.local_id,
                        responseHighlight.local_id ?: 0L,
                        responseHighlight.server_pos
                    )
                }

                Timber.e("highlights.deleted: ");
                responseBook.highlights.deleted.forEach { responseHighlight ->
                    responseHighlight.print()

                    booksDao.deleteHighlight(
                        responseBook.local_id,
                        responseHighlight.local_id ?: 0L
                    )
                }

                Timber.e("highlights.updated: ");
                // Acknowledged edits. The timestamp passed on is the server's updated_dt in
                // seconds, or now in seconds when the server sent none.
                responseBook.highlights.updated.forEach { responseHighlight ->
                    responseHighlight.print()

                    booksDao.resetHighlightSyncFlag(
                        responseBook.local_id,
                        responseHighlight.local_id ?: 0L,
                        responseHighlight.updated_dt ?: now.millisToSeconds()
                    )
                }

                Timber.e("highlights.insert: ");
                responseBook.highlights.insert.forEach { responseHighlight ->
                    responseHighlight.print()

                    // Server times come in seconds and are stored in milliseconds. For example,
                    // 1_000 becomes 1_000_000. A missing value falls back to now.
                    val creation = responseHighlight.creation_dt?.secondsToMillis() ?: now
                    val updated_dt = responseHighlight.updated_dt?.secondsToMillis() ?: now

                    booksDao.insertHighlight(
                        creation,
                        responseBook.local_id,
                        responseHighlight.style,
                        Highlight.getTintValueFromColorName(responseHighlight.color),
                        responseHighlight.href,
                        responseHighlight.type,
                        responseHighlight.title,
                        responseHighlight.location,
                        responseHighlight.total_progression,
                        responseHighlight.text,
                        responseHighlight.annotation,
                        responseHighlight.server_pos,
                        updated_dt
                    )
                }

                Timber.e("highlights.delete: ");
                // Highlights removed elsewhere are deleted by server_pos, as with bookmarks.
                responseBook.highlights.delete.forEach { responseHighlight ->
                    responseHighlight.print()

                    booksDao.deleteHighlight(
                        responseBook.local_id,
                        responseHighlight.server_pos
                    )
                }

                Timber.e("highlights.update: ");
                responseBook.highlights.update.forEach { responseHighlight ->
                    responseHighlight.print()

                    // Overwrites style, colour, annotation and updated time, in milliseconds, on
                    // the local highlight found by server_pos.
                    booksDao.updateHighlightFromServer(
                        responseBook.local_id,
                        responseHighlight.server_pos,
                        responseHighlight.style,
                        Highlight.getTintValueFromColorName(
                            responseHighlight.color
                        ),
                        responseHighlight.annotation,
                        responseHighlight.updated_dt?.secondsToMillis() ?: now
                    )
                }

                //pages
                if (responseBook.pages.length > 0) {
                    // Pages are comma-separated page numbers. The DAO's count decides whether
                    // anything is written; at 0 the local pages are left untouched.
                    val countData = booksDao.checkIfPagesNeedToBeUpdateForBook(
                        responseBook.local_id,
                        responseBook.pages
                    )

                    if (countData > 0) {
                        val book = booksDao.getBook(responseBook.local_id)

                        // With no local pages the server's string is stored as it is. Otherwise
                        // the two sets are merged.
                        if (book.pages.length == 0) {
                            booksDao.setBookPages(
                                responseBook.local_id,
                                responseBook.shelves_id,
                                responseBook.pages
                            )
                        } else {
                            // merge server pages into local pages
                            val serverPagesArray = responseBook.pages
                                .split(",")
                                .map(String::toInt)

                            // Any entry that isn't an integer, such as a trailing comma giving "",
                            // makes toInt throw. That ends doWork with the exception.
                            val localPagesArray = book.pages
                                .split(",")
                                .map(String::toInt).toMutableList()

                            // Adds only server pages that are missing locally, so there are no
                            // duplicates. For example, local 1,3,5 with server 2,3,6 gives
                            // [1,3,5,2,6], which sorts to [1,2,3,5,6] and is stored as
                            // "1,2,3,5,6".
                            serverPagesArray.forEach { page ->
                                if (localPagesArray.contains(page) == false) {
                                    localPagesArray.add(page)
                                }
                            }
                            Timber.d("localPagesArray pre sort: $localPagesArray")
                            localPagesArray.sort()
                            Timber.d("localPagesArray post sort: $localPagesArray")

                            val pages = localPagesArray.joinToString(separator = ",")

                            booksDao.setBookPages(
                                responseBook.local_id,
                                responseBook.shelves_id,
                                pages
                            )
                        }
                    }
                }

                //sync
                if (responseBook.sync == 1) {
                    // Only a reply with sync == 1 resets the book's sync flag. It uses the
                    // server's sync_set_dt in seconds, or now in seconds when that is missing.
                    booksDao.resetBookSyncFlag(
                        responseBook.local_id,
                        responseBook.shelves_id,
                        responseBook.sync_set_dt ?: now.millisToSeconds()
                    )
                }

                //last_sync_dt
                booksDao.setLastSyncDtForBook(
                    now,
                    responseBook.local_id,
                    responseBook.shelves_id
                )
            }
            Timber.d("doSync end")
            return true
        } else {
            return false
        }
    }

    /**
     * Runs on the scheduler thread, not in the worker's coroutine. book.id must not be null, or
     * the !! throws on that thread.
     */
    private fun createNotificationForNewBookVersionAvailable(book: Book) {

        // Whole seconds of the current time, e.g. 5_250 ms gives 5. Notifications posted within
        // the same second share this id, so the book's id is their tag and keeps them apart.
        val notificationId = (TimeHelper.getCurrentUnixTimestampInMillis() / 1000).toInt()

        val channelId =
            applicationContext.getString(R.string.download_book_new_version_notification_channel_id)
        val channelName =
            applicationContext.getString(R.string.download_book_new_version_notification_channel_name)

        // Starts RunDownloadBookNewVersionWorkerService with the book id and this notification's
        // id as extras.
        val intent = Intent(applicationContext, RunDownloadBookNewVersionWorkerService::class.java)
        intent.putExtra("bookId", book.id)
        intent.putExtra("notificationId", notificationId)

        // The book's id as request code: intent equality ignores extras, so with one shared code
        // FLAG_UPDATE_CURRENT would give every notification the last book's extras.
        val pendingIntent = PendingIntent.getService(applicationContext, book.id!!.toInt(),
            intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val icon = R.drawable.baseline_file_download_24
        val title =
            applicationContext.getString(R.string.inform_download_book_new_version_notification_title)
        val action =
            applicationContext.getString(R.string.download)
        val ticker =
            applicationContext.getString(R.string.inform_download_book_new_version_notification_title)
        val content =
            applicationContext.getString(R.string.inform_download_book_new_version_notification_text,
                book.title)


        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setTicker(ticker)
            .setContentText(content)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification)
        }

        // The download action is the only PendingIntent on this notification. No content intent is
        // set, so tapping the body starts nothing.
        notificationBuilder.addAction(icon, action, pendingIntent)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = createNotificationChannel(channelId, channelName)
            notificationBuilder.setChannelId(notificationChannel.id)
        }

        val notificationManager = NotificationManagerCompat.from(applicationContext)

        // Tag and id together identify a notification. A second notification for the same book
        // within the same second replaces the first one.
        notificationManager.notify(book.id.toString(), notificationId, notificationBuilder.build())

    }

    /**
     * Collects the batch's ids as strings for the DAO's reset. The list always starts with "0", so
     * it is never empty, even when booksList is.
     */
    private suspend fun resetLastSyncAttemptDtForBooks() {
        val booksSqlIn = ArrayList<String>()
        booksSqlIn.add("0")
        booksList.forEach { book ->
            booksSqlIn.add(book.id.toString())
        }

        booksDao.resetLastSyncAttemptDtForBooks(booksSqlIn)
    }

    /**
     * Fetches and stamps the next batch of up to limitBooks books, builds the request, and returns
     * a status code that doSync acts on. An empty batch returns 0 before any network call is made.
     */
    private suspend fun syncAndgetUpdatesFromServer(): Int {
        Timber.d("syncAndgetUpdatesFromServer");

        booksList = booksDao.getBooksToSyncAndSetTheirLastSyncAttemptDt(
            session.userId,
            limitBooks,
            now
        )

        if (booksList.isEmpty()) return 0 //no books to update

        // The request body has the shape {"books":[...]}. Each book holds its own fields plus a
        // "bookmarks" object (bookmarksServerPos, insert, delete) and a "highlights" object
        // (activeAndOnServerList, insert, delete, update).
        val booksArray = JSONArray()

        for (book in booksList) {
            book.print()

            val bookJson = JSONObject()

            bookJson.put("local_id", book.id!!) //id
            bookJson.put("shelves_id", book.shelves_id)
            bookJson.put("current_version", book.current_version)

            // millisToSeconds turns stored milliseconds into seconds; for example, 1_700_000 ms
            // becomes 1_700 s.
            bookJson.put("started_dt", book.started_dt?.millisToSeconds()) //is absent if isn't set
            bookJson.put("total_progress", book.total_progress)
            bookJson.put("pages", book.pages)
            bookJson.put("finished", book.finished)
            bookJson.put("finished_dt", book.finished_dt?.millisToSeconds()) //is absent if isn't set
            bookJson.put("sync", book.sync)
            bookJson.put("sync_set_dt", book.sync_set_dt?.millisToSeconds()) //is absent if isn't set

            //BOOKMARKS
            val bookmarksJson = JSONObject()

            // Sends the server positions of the bookmarks that are still active, as one string
            // from the DAO.
            val bookmarksServerPos = booksDao.getActiveBookmarksServerPosStringForBook(book.id!!)
            Timber.d("bookmarksServerPos: $bookmarksServerPos");
            bookmarksJson.put("bookmarksServerPos", bookmarksServerPos)

            val bookmarksInsertedArray = JSONArray()
            val bookmarksInsert = booksDao.getBookmarksToInsertOnServerForBook(book.id!!)

            var singleBookmarkJson: JSONObject
            for (bookmark in bookmarksInsert) {
                singleBookmarkJson = JSONObject()
                singleBookmarkJson.put("local_id", bookmark.id!!)

                // A bookmark with no creation time is sent with now in seconds.
                singleBookmarkJson.put(
                    "creation_dt",
                    bookmark.creation?.millisToSeconds() ?: now.millisToSeconds()
                )
                singleBookmarkJson.put("href", bookmark.resourceHref)
                singleBookmarkJson.put("type", bookmark.resourceType)
                singleBookmarkJson.put("title", bookmark.resourceTitle)
                singleBookmarkJson.put("location", bookmark.location)
                // A missing total progression is sent as 0.
                singleBookmarkJson.put(
                    "total_progression",
                    bookmark.locator.locations.totalProgression ?: 0
                )

                bookmarksInsertedArray.put(singleBookmarkJson)
            }
            bookmarksJson.put("insert", bookmarksInsertedArray)

            val bookmarksDeletedArray = JSONArray()
            val bookmarksDeleted = booksDao.getBookmarksToDeleteOnServerForBook(book.id!!)

            for (deletedBookmark in bookmarksDeleted) {
                singleBookmarkJson = JSONObject()
                singleBookmarkJson.put("local_id", deletedBookmark.id!!)
                singleBookmarkJson.put(
                    "server_pos",
                    deletedBookmark.server_pos
                )

                bookmarksDeletedArray.put(singleBookmarkJson)
            }
            bookmarksJson.put("delete", bookmarksDeletedArray)

            bookJson.put("bookmarks", bookmarksJson)

            //HIGHLIGHTS
            val highlightsJson = JSONObject()

            // Each highlight that already has a server_pos is listed with its updated time in
            // seconds, and now when the time is missing.
            val activeAndOnServerArray = JSONArray()
            val highlightsActiveAndOnServerList =
                booksDao.getActiveHighlightsWithServerPosForBook(book.id!!)
            var highlightJson: JSONObject
            for (highlightActiveAndOnServer in highlightsActiveAndOnServerList) {
                highlightJson = JSONObject()

                highlightJson.put(
                    "server_pos",
                    highlightActiveAndOnServer.server_pos
                )

                //updated_dt is unix timestamp in seconds
                highlightJson.put(
                    "updated_dt",
                    highlightActiveAndOnServer.updated_dt?.millisToSeconds() ?: now.millisToSeconds()
                )

                activeAndOnServerArray.put(highlightJson)
            }
            highlightsJson.put("activeAndOnServerList", activeAndOnServerArray)

            val highlightsInsertedArray = JSONArray()
            val highlightsInsert = booksDao.getHighlightsToInsertOnServerForBook(book.id!!)

            for (highlight in highlightsInsert) {
                highlightJson = JSONObject()

                highlightJson.put("local_id", highlight.id)
                //creation_dt is unix timestamp in seconds
                highlightJson.put(
                    "creation_dt",
                    highlight.creation?.millisToSeconds() ?: now.millisToSeconds()
                )
                highlightJson.put("style", highlight.style.value)
                highlightJson.put("color", highlight.getTintColorName())
                highlightJson.put("href", highlight.href)
                highlightJson.put("type", highlight.type)
                highlightJson.put("title", highlight.title ?: "")
                // Locations and text are sent as JSON strings, not as nested objects.
                highlightJson.put("location", highlight.locations.toJSON().toString())
                highlightJson.put(
                    "total_progression",
                    highlight.totalProgression
                )
                highlightJson.put("text", highlight.text.toJSON().toString())
                highlightJson.put("annotation", highlight.annotation)
                // A highlight with no update time gets its creation time, or now, and the value is
                // written back through the DAO before it is sent. The next pass then reads the
                // same value from the database.
                if (highlight.updated_dt == null) {
                    highlight.updated_dt = highlight.creation ?: now
                    booksDao.setMissingHighlightUpdatedDt(highlight.id, highlight.updated_dt)
                }

                //updated_dt is unix timestamp in seconds
                highlightJson.put(
                    "updated_dt",
                    highlight.updated_dt?.millisToSeconds() ?: now.millisToSeconds()
                )

                highlightsInsertedArray.put(highlightJson)
            }
            highlightsJson.put("insert", highlightsInsertedArray)

            val highlightsDeletedArray = JSONArray()
            val highlightsDeleted = booksDao.getHighlightsToDeleteOnServerForBook(book.id!!)

            var singleDeletedHighlightJson: JSONObject
            // Deletions carry both the local id and the server_pos, so the server's "deleted"
            // reply can be matched back by local id.
            for (deletedHighlight in highlightsDeleted) {
                singleDeletedHighlightJson = JSONObject()

                singleDeletedHighlightJson.put("local_id", deletedHighlight.id)
                singleDeletedHighlightJson.put(
                    "server_pos",
                    deletedHighlight.server_pos
                )

                highlightsDeletedArray.put(singleDeletedHighlightJson)
            }
            highlightsJson.put("delete", highlightsDeletedArray)

            val highlightsUpdateArray = JSONArray()
            val highlightsToUpdate = booksDao.getHighlightsToUpdateOnServerForBook(book.id!!)

            // Edits to highlights that already exist on the server carry only style, colour,
            // annotation, server_pos and updated time.
            for (highlightToUpdate in highlightsToUpdate) {
                highlightJson = JSONObject()

                highlightJson.put("local_id", highlightToUpdate.id)
                highlightJson.put("style", highlightToUpdate.style.value)
                highlightJson.put(
                    "color",
                    highlightToUpdate.getTintColorName()
                )
                highlightJson.put("annotation", highlightToUpdate.annotation)
                highlightJson.put("server_pos", highlightToUpdate.server_pos)
                highlightJson.put(
                    "updated_dt",
                    highlightToUpdate.updated_dt?.millisToSeconds() ?: now.millisToSeconds()
                )

                highlightsUpdateArray.put(highlightJson)
            }
            highlightsJson.put("update", highlightsUpdateArray)

            bookJson.put("highlights", highlightsJson)

            booksArray.put(bookJson)
        }

        val parentObject = JSONObject()
        parentObject.put("books", booksArray)

        val books = parentObject.toString()
        Timber.d("books: $books");

        try {

            // Sends the user id, the user key and the whole JSON string as the body of one
            // request.
            val ws = WS.create(applicationContext)
            val response = ws.syncAndGetUpdatesFromServer(
                session.userId,
                session.userKey,
                books
            )
            if (response.isSuccessful) {
                val responseBody = response.body()
                if (responseBody != null) {
                    // A body flagged as an error hands back the server's own status, which may be
                    // 401 or any other value that doSync treats as a failure.
                    if (responseBody.error) {
                        return responseBody.status
                    } else {
                        // Only this path stores the reply and returns 200, which is the only
                        // status that makes doSync apply data and ask for another batch.
                        serverResponse = responseBody
                        return 200
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Reached when the HTTP call fails, the body is null or any exception is caught. All three
        // give 400, so the batch is reset and the loop stops.
        return 400
    }

    /**
     * An implicit broadcast with only an action set; the code adds no extras or target.
     */
    private fun sendBroadcastBooksUpdated() {
        val intent = Intent()
        intent.action = "com.obdelia.reader.BROADCAST_ACTION_BOOKS_UPDATED"
        applicationContext.sendBroadcast(intent)
    }
}
