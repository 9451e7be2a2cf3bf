/*
 * Runs as a foreground WorkManager worker that fetches the list of the user's books ready to
 * download from the web service. It downloads them one at a time through DownloadManager, imports
 * each file as a Readium publication, stores it in the book database with a cover image, and
 * queues a sync worker for it. doWork enqueues the first book and then blocks in a polling loop.
 * The completion broadcast starts an import coroutine, and that coroutine calls downloadNextBook,
 * which either enqueues the next book or clears the flag that ends the loop. These threads share
 * the queue, the current book, the download id, the temp path and the per-book wait counter.
 */
package com.obdelia.reader.services

import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obdelia.reader.OBCApp
import com.obdelia.reader.R
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.session.Session
import com.obdelia.reader.settings.OBCUserSettings
import com.obdelia.reader.utils.TimeHelper
import com.obdelia.reader.ws.WebService
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.customapp.db.BookDatabase
import org.readium.r2.customapp.db.BooksDao
import org.readium.r2.customapp.domain.model.Book
import org.readium.r2.customapp.utils.extensions.moveTo
import org.readium.r2.customapp.utils.network.NetworkState
import org.readium.r2.lcp.LcpService
import org.readium.r2.shared.extensions.mediaType
import org.readium.r2.shared.publication.ContentProtection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.Streamer
import timber.log.Timber

class DownloadAllUserBooksWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Download queue. Its head is always the book being fetched, and downloadNextBook removes it
     * once that book's turn ends.
     */
    private val booksArrayList: ArrayList<OBCBook> = ArrayList()
    /**
     * Set by downloadBook before each enqueue. The database insert and downloadNextBook read it
     * later, so neither may run before the first downloadBook call.
     */
    private lateinit var downloadingBook: OBCBook

    /**
     * Destination of the download in flight. downloadBookSuccess imports the file found at this
     * path.
     */
    private var downloadTmpFilePath: String? = null
    /**
     * Emptied at the start of every run by cleanTmpDownloadFolder, so leftovers from an earlier
     * run are not imported.
     */
    private val tmpDownloadDirectory: String = OBCApp.R2DIRECTORYEXT + "tmpDAUB/"
    private val r2Directory = OBCApp.R2DIRECTORY

    private var booksDao: BooksDao? = null
    private var streamer: Streamer? = null
    private var lcpService: LcpService? = null
    private var session: Session? = null

    /**
     * Volatile because the import coroutine writes it on another thread while doWork's polling
     * loop reads it.
     */
    @Volatile
    private var isServiceDownloadingFiles = false
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by enqueue. The receiver ignores completion broadcasts carrying any other id,
     * such as downloads started by other apps.
     */
    private var downloadReference: Long? = null

    /**
     * downloadBook resets this to 0, so the timeout applies per book rather than per run.
     */
    @Volatile
    private var secondsWaitingForBook = 0
    /**
     * 480 seconds. With 5-second polls the counter goes 0, 5, … 480 and then 485, the first value
     * above the limit, so a book times out after about 485 seconds of waiting.
     */
    private val maxSecondsToWaitForBook = 60 * 8
    /**
     * Poll interval in seconds. doWork sleeps this long per loop pass and adds it to the wait
     * counter.
     */
    private var checkWaitingFrequency = 5

    /**
     * Builds the ongoing notification with the given progress text and a cancel action bound to
     * this work's id. Notification id 1 is reused, so the "searching" and "downloading" calls in
     * doWork replace one notification. The channel is created only on Android O and later, where
     * NotificationChannel exists.
     */
    private fun createForegroundInfo(progress: String): ForegroundInfo {

        val notificationChannelId = applicationContext.getString(R.string.download_all_user_books_notification_channel_id)
        val notificationChannelName = applicationContext.getString(R.string.download_all_user_books_notification_channel_name)
        val title = applicationContext.getString(R.string.download_all_user_books_notification_title)
        val cancel = applicationContext.getString(R.string.cancel)

        val intent = WorkManager.getInstance(applicationContext)
            .createCancelPendingIntent(getId())

        val notification = NotificationCompat.Builder(applicationContext, notificationChannelId)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(progress)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_delete, cancel, intent) // Add the cancel action to the notification which can
        // be used to cancel the worker

        // Build the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            notification.setSmallIcon(R.drawable.icon_notification)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = createNotificationChannel(notificationChannelId, notificationChannelName)
            notification.setChannelId(notificationChannel.id)
        }

        return ForegroundInfo(1, notification.build())
    }

    /**
     * Registers a low-importance channel and returns it. This runs on every createForegroundInfo
     * call on O+, and NotificationManager accepts repeated registration of the same id.
     */
    private fun createNotificationChannel(id: String, name: String): NotificationChannel {
        // Create a Notification channel
        return NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW).also {
            val notificationManager =
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(it)
        }
    }

    override fun doWork(): Result {
        Timber.e("doWork")

        // Do the work here
        val notificationChannelSearching = applicationContext.getString(R.string.download_all_user_books_notification_searching)
        // The worker is made foreground before the guard checks, so the notification shows even
        // when the run ends at once.
        setForegroundAsync(createForegroundInfo(notificationChannelSearching))

        session = Session.getInstance(applicationContext)

        // This and the next two guards return success before the receiver is registered, so they
        // need no unregister, and WorkManager does not retry them.
        if (session!!.userId == 0L) {
            Timber.d("stopSelf")
            return Result.success()
        }

        if (!isAutoDownloadSettingSet()) {
            Timber.d("!isAutoDownloadSettingSet")
            return Result.success()
        }

        if (!NetworkState.isConnectionAvailable(applicationContext)) {
            Timber.d("noConnectionAvailable")
            return Result.success()
        }

        booksDao = BookDatabase.getDatabase(applicationContext).booksDao()
        downloadManager = applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        lcpService = null

        // listOfNotNull with no arguments gives an empty list, so the Streamer opens files with no
        // content protection.
        streamer = Streamer(
            applicationContext,
            contentProtections = listOfNotNull<ContentProtection>())

        // Registered before any enqueue so no completion broadcast can be missed. Every return
        // after this point unregisters it.
        setBroadcastReceiverFilters()

        Timber.d("onHandleWork")
        cleanTmpDownloadFolder()
        // 400 means a failed request or unparsable reply, and 401 broadcasts a logout. Any other
        // code falls through. After a server error with another status, the list stays empty, so
        // the loop is skipped and the run ends normally.
        val requestCode: Int = userBooksForDownloadArray()
        when (requestCode) {
            400 -> {
                applicationContext.unregisterReceiver(broadcastReceiver)
                return Result.success()
            }
            401 -> {
                val intent = Intent()
                intent.action = "com.obdelia.reader.BROADCAST_ACTION_LOGOUT"
                applicationContext.sendBroadcast(intent)

                applicationContext.unregisterReceiver(broadcastReceiver)
                return Result.success()
            }
            else -> {
                //Do nothing
            }
        }

        // Only the first book is enqueued here. Each later book is enqueued by downloadNextBook
        // after the previous import ends.
        if (booksArrayList.size > 0) {
            val notificationChannelDownloading = applicationContext.getString(R.string.download_all_user_books_notification_downloading)
            setForegroundAsync(createForegroundInfo(notificationChannelDownloading))
            isServiceDownloadingFiles = true
            val firstBook = booksArrayList[0]
            val downloadEnqueued = downloadBook(firstBook)
            // downloadBook returns false only when the auto-download setting has been switched off
            // since the check above.
            if (!downloadEnqueued) {
                applicationContext.unregisterReceiver(broadcastReceiver)
                return Result.success()
            }
        }
        // doWork has to stay on this thread until the chain ends. Each completion broadcast
        // imports one book and enqueues the next, and stopDownloadingFiles clears this flag only
        // after the last book, on timeout or when the work is stopped (the notification's cancel
        // action). Returning earlier would end the work while downloads are still queued.
        while (isServiceDownloadingFiles) {
            // isStopped turns true when the work is cancelled, for example through the
            // notification's cancel action.
            if (secondsWaitingForBook > maxSecondsToWaitForBook || isStopped) {
                Timber.d("secondsWaitingForBook > maxSecondsToWaitForBook")
                try {
                    if (downloadReference != null) {
                        // Cancels the download in flight so DownloadManager does not finish it
                        // after the worker has ended.
                        downloadManager?.remove(downloadReference!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A timeout or a stop ends the whole run. Books still in booksArrayList are not
                // tried until the worker runs again.
                stopDownloadingFiles()
            } else {
                Timber.d("waiting...")
                // Blocks the worker's thread. Completions are handled on the receiver's thread and
                // in coroutines, not here.
                Thread.sleep((checkWaitingFrequency * 1000).toLong())
                secondsWaitingForBook += checkWaitingFrequency
            }
        }

        Timber.e("doWork end")
        applicationContext.unregisterReceiver(broadcastReceiver)

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

    private fun setBroadcastReceiverFilters() {
        applicationContext.registerReceiver(broadcastReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * Runs on the main thread. The id check filters out unrelated downloads, and the -1 default
     * can never match a stored reference. downloadBookSuccess hands the import to a coroutine, so
     * the receiver returns quickly.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("BroadcastReceiver onReceive")
            val extras = intent.extras
            if (extras != null) {
                val downloadID = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

                if (downloadReference != null && downloadReference == downloadID) {
                    Timber.d("downloadReference match")
                    if (intent.action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                        downloadBookSuccess()
                    }
                }
            }
        }
    }

    /**
     * Creates the temp folder if missing, then deletes its direct children. File.delete does not
     * remove a subfolder that still has contents.
     */
    private fun cleanTmpDownloadFolder() {
        Timber.d("cleanTmpDownloadFolder")
        val folder = File(tmpDownloadDirectory)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val children: Array<File> = folder.listFiles()
        for (child in children) {
            child.delete()
        }
    }

    /**
     * Returns 200 and appends books to the queue on success. When the reply's error flag is set,
     * it returns the server's status. Any exception, such as an unparsable reply or a missing key,
     * yields 400.
     */
    private fun userBooksForDownloadArray(): Int {
        Timber.d("getUserBooksForDownloadArray")
        var requestCode = 400

        val booksString = booksDao?.getBooksAndDeletedBooksOBCShelvesIdsForUser(
            session!!.userId
        )

        // Request the user's books available for download
        val syncUserBooksResult = WebService.getUserBooksForDownload(
            session!!.userId,
            booksString,
            this.applicationContext
        )

        Timber.d(syncUserBooksResult)

        try {
            val jsonObjectResult = JSONObject(syncUserBooksResult)

            val error: Boolean = jsonObjectResult.getBoolean("error")
            if (!error) {
                requestCode = 200
                val jsonArray: JSONArray = jsonObjectResult.getJSONArray("books")

                if (jsonArray.length() > 0) {
                    // Each item must carry all six fields. A missing one throws into the catch,
                    // which yields 400, so doWork returns even if earlier items were already
                    // queued.
                    for (i in 0 until jsonArray.length()) {
                        val book: JSONObject = jsonArray.getJSONObject(i)
                        // Retrieve the data of this new book
                        val book_shelves_id: Long = book.getLong("shelves_id")
                        val book_file_name: String = book.getString("file_name")
                        val book_title: String = book.getString("title")
                        val book_author: String = book.getString("author")
                        val book_has_image: Int = book.getInt("has_image")
                        val book_current_version: Int = book.getInt("current_version")

                        val newBook: OBCBook = OBCBook(
                            book_shelves_id,
                            book_file_name,
                            book_title,
                            book_author,
                            book_has_image,
                            book_current_version
                        )
                        booksArrayList.add(newBook)
                    }
                }
            } else {
                Timber.d("error: " + jsonObjectResult.getString("msg"))
                // The server's status is handed to doWork as is. For example, 401 leads to the
                // logout broadcast.
                return jsonObjectResult.getInt("status")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requestCode = 400
        }

        return requestCode
    }

    /**
     * Records the book and resets the wait counter, then enqueues a download into a temp file
     * named by a random UUID with the EPUB extension. The import later sniffs the real media type
     * from the file's contents, so this extension does not decide it.
     */
    private fun downloadBook(book: OBCBook): Boolean {
        Timber.d("downloadBook: " + book)
        if (!isAutoDownloadSettingSet()) {
            Timber.d("!isAutoDownloadSettingSet")
            return false
        }
        secondsWaitingForBook = 0
        downloadingBook = book

        val mediaType = MediaType.EPUB
        val tmpFileName = UUID.randomUUID().toString() + "." + mediaType.fileExtension
        val fileWithUUIDName = File(tmpDownloadDirectory + tmpFileName)
        val asset = FileAsset(fileWithUUIDName, mediaType)
        downloadTmpFilePath = asset.file.path

        // Get the URL to download the book
        val uriString: String =
            book.getBookFileUrl(session?.userId, session?.userKey ?: "")

        val uri = Uri.parse(uriString)

        // Create download request
        val request: DownloadManager.Request = DownloadManager.Request(uri)
        // Wi-Fi or mobile data is allowed, but roaming is not.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle(book.title)
        request.setDescription(applicationContext.getString(R.string.app_name))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // The temp file named above, which downloadBookSuccess later reads through
        // downloadTmpFilePath.
        request.setDestinationUri(Uri.fromFile(File(downloadTmpFilePath
        )))

        // save the download ID to track it's status
        downloadReference = downloadManager?.enqueue(request)
        return true
    }

    /**
     * Called on the main thread by the receiver. The async coroutine's result is never awaited, so
     * the catch inside it is what keeps an exception from stopping the download chain.
     */
    private fun downloadBookSuccess() {
        Timber.d("downloadBookSuccess")
        Timber.d("downloadTmpFilePath: " + downloadTmpFilePath)
        Timber.d("importPublication")
        // Handle the successful download if needed
        val sourceFile = File(downloadTmpFilePath)

        // Start another coroutine or thread to perform async import
        CoroutineScope(Dispatchers.Default).async {
            try {
                importPublication(sourceFile)
            } catch (e: Exception) {
                // A failed insert or cover write moves on to the next book, as the import's own
                // failure paths do.
                Timber.d(e)
                downloadNextBook()
            }
        }
    }

    /**
     * Moves the downloaded file into r2Directory under a new UUID name, opens it with the
     * Streamer, and stores it in the database. Then it starts a sync and announces the update.
     * Each failure path deletes the file it was working on and calls downloadNextBook, so one bad
     * book does not end the run.
     */
    private suspend fun importPublication(sourceFile: File, sourceUrl: String? = null) {
        // The media type is detected from the file itself, and the new name's extension follows
        // from it.
        val sourceMediaType = sourceFile.mediaType()
        val tmpFile = FileAsset(sourceFile, sourceMediaType)

        // Get media type
        val mediaType = tmpFile.mediaType()

        val newFileName = UUID.randomUUID().toString() + "." + mediaType.fileExtension
        val fileWithUUID = FileAsset(File(r2Directory + newFileName), mediaType)
        try {
            tmpFile.file.moveTo(fileWithUUID.file)
        } catch (e: Exception) {
            Timber.d(e)
            // Clean file
            try {
                tmpFile.file.delete()
            } catch (e: Exception) {
            }
            downloadNextBook()

            return
        }

        val publicationResult: Try<Publication, Publication.OpeningException> =
            streamer?.open(fileWithUUID, allowUserInteraction = false, sender = applicationContext) ?: return

        if (!publicationResult.isSuccess) {
            Timber.d(publicationResult.exceptionOrNull())
            // Clean file
            try {
                fileWithUUID.file.delete()
            } catch (e: Exception) {
            }
            downloadNextBook()

            return
        }
        val publication = publicationResult.getOrThrow()

        val result: Long =
            addPublicationToDatabase(
                fileWithUUID.file.path,
                fileWithUUID.mediaType(),
                publication
            )
        Timber.d("addPublicationToDatabase result " + result)

        // The code treats -1 from the insert as a failure, and the moved file is then removed so
        // no orphan stays in r2Directory.
        if (result == -1L) {
            // Clean files
            try {
                fileWithUUID.file.delete()
            } catch (e: Exception) {
            }

            downloadNextBook()
            return
        }

        // Runs before the broadcast, so the sync worker is already enqueued when listeners
        // refresh.
        syncBook(result)

        sendBroadcastBooksUpdated()

        // Download next book
        downloadNextBook()
    }

    /**
     * Inserts the row first because the cover is named after the new row id. For example, row 42
     * gives covers/42.png.
     */
    private suspend fun addPublicationToDatabase(
        href: String,
        mediaType: MediaType,
        publication: Publication
    ): Long {
        val result: Long = insertBook(
            href,
            mediaType,
            publication,
            session!!.userId,
            downloadingBook.shelves_id,
            downloadingBook.file_name,
            downloadingBook.current_version
        )

        val bookImageName = result.toString()
        storeCoverImageOBC(publication, bookImageName, downloadingBook.bookHasImageCover(), downloadingBook.getBookCoverUrl())

        return result
    }

    /**
     * Title and author come from the server's book record, not from the publication. The
     * identifier falls back to an empty string, progression starts as an empty JSON object, and
     * s_file_name must not be null or the !! throws.
     */
    private suspend fun insertBook(
        href: String,
        mediaType: MediaType,
        publication: Publication,
        user_id: Long,
        shelves_id: Long?,
        s_file_name: String?,
        current_version: Int,
    ): Long {
        val addedDate = TimeHelper.getCurrentUnixTimestampInMillis()
        val newBook =
            Book(
                creation = addedDate,
                href = href,
                title = downloadingBook.title,
                author = downloadingBook.author,
                identifier = publication.metadata.identifier ?: "",
                progression = "{}",
                ext = ".",
                type = mediaType.toString(),
                download_state = "DOWNLOADED",
                user_id = user_id,
                shelves_id = shelves_id,
                s_file_name = s_file_name!!,
                current_version = current_version,
            )

        return booksDao!!.insertBook(newBook)
    }

    /**
     * If the server reports a cover, fetches it from the URL and writes a PNG, which is lossless,
     * so the quality value 100 has no effect. When there is no cover, or the fetch returns null,
     * falls back to the cover embedded in the publication under the same file name. Covers go in a
     * covers folder beside r2Directory.
     */
    private fun storeCoverImageOBC(publication: Publication, imageName: String, bookHasImageCover: Boolean, bookCoverUrl: String) {
        var saved: Boolean = false
        if (bookHasImageCover) {
            val coversDirectory = File(r2Directory + "../covers/")
            if (!coversDirectory.exists()) {
                coversDirectory.mkdirs()
            }

            val file = File(r2Directory + "../covers/" + imageName + ".png")
            val downloadedIllustration = getBitmapFromURL(bookCoverUrl)
            saved = (downloadedIllustration != null)
            val outStream = FileOutputStream(file)
            downloadedIllustration?.compress(Bitmap.CompressFormat.PNG, 100, outStream)
            outStream.flush()
            outStream.close()
        }

        if (!saved) {
            storeCoverImage(publication, imageName)
        }
    }

    /**
     * Extracts the publication's cover, scales it to 120 by 200 pixels and writes it as PNG on the
     * IO dispatcher. The caller does not await the returned Deferred, so this runs while the
     * import goes on to the next book.
     */
    private fun storeCoverImage(publication: Publication, imageName: String) =
        CoroutineScope(Dispatchers.Default).async(Dispatchers.IO) {
            val coversDirectory =
                File(r2Directory + "../covers/")
            if (!coversDirectory.exists()) {
                coversDirectory.mkdirs()
            }

            val file = File(r2Directory + "../covers/" + imageName + ".png")
            val illustration: Bitmap? = publication.cover()
            val scaledIllustration = illustration?.let {
                Bitmap.createScaledBitmap(it, 120, 200, true)
            }
            val outStream = FileOutputStream(file)
            scaledIllustration?.compress(Bitmap.CompressFormat.PNG, 80, outStream)
            outStream.flush()
            outStream.close()
        }

    /**
     * Returns null when an IOException occurs, which includes a malformed URL, or when
     * BitmapFactory cannot decode the stream.
     */
    private fun getBitmapFromURL(src: String): Bitmap? {
        var image: Bitmap? = null
        try {
            val url = URL(src)
            val connection =
                url.openConnection() as HttpURLConnection
            connection.setDoInput(true)
            connection.connect()
            val input = connection.getInputStream()
            image = input.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()

        } catch (e: IOException) {
        }

        return image
    }

    /**
     * Called from the import coroutine's thread. It removes the finished book from the queue by
     * equality, then enqueues the next head unless the work is stopped. When nothing more can be
     * enqueued, it clears the flag.
     */
    private fun downloadNextBook() {
        Timber.d("downloadNextBook")
        Timber.d(downloadingBook.file_name + " turn end, go to next book")
        booksArrayList.remove(downloadingBook)
        // A stopped worker enqueues nothing more.
        if (booksArrayList.size > 0 && !isStopped) {
            isServiceDownloadingFiles = true
            val nextBook = booksArrayList[0]
            if (!downloadBook(nextBook)) stopDownloadingFiles()
        } else {
            stopDownloadingFiles()
        }
    }

    /**
     * Only clears the flag. doWork's loop notices it within one poll interval, then unregisters
     * the receiver and returns.
     */
    private fun stopDownloadingFiles() {
        Timber.d("stopDownloadingFiles")
        isServiceDownloadingFiles = false
    }

    /**
     * Tells other app components that the stored book list has changed.
     */
    private fun sendBroadcastBooksUpdated() {
        val intent = Intent()
        intent.action = BROADCAST_ACTION_BOOKS_UPDATED
        applicationContext.sendBroadcast(intent)
    }

    private fun isAutoDownloadSettingSet(): Boolean {
        return OBCUserSettings.isAutoDownloadSet(applicationContext)
    }

    /**
     * Re-reads the inserted row, and only books with a shelves_id get a sync worker.
     */
    private suspend fun syncBook(bookId: Long) {
        Timber.d("syncBook: " + bookId)
        val book = booksDao?.get(bookId) ?: return

        if (book.shelves_id != null) {
            startSyncBookWorker(bookId)
        }
    }

    /**
     * Enqueues a one-time SyncBookWorker with the row id under the input key "bookId".
     */
    private suspend fun startSyncBookWorker(bookId: Long) {
        Timber.d("startSyncBookWorker: " + bookId)
        // Create Data object to pass parameters to the Worker
        val builder = Data.Builder()
        builder.putLong("bookId", bookId)

        // Create a WorkRequest for the SyncBookWorker
        val workRequest: WorkRequest =
            OneTimeWorkRequest.Builder(SyncBookWorker::class.java)
                .setInputData(builder.build())
                .build()

        // Enqueue the work request
        WorkManager.getInstance(applicationContext).enqueue(workRequest)
    }

    /**
     * BROADCAST_ACTION_BOOKS_UPDATED is the action sent after each imported book. TAG names this
     * worker.
     */
    companion object {
        const val BROADCAST_ACTION_BOOKS_UPDATED: String = "com.obdelia.reader.BROADCAST_ACTION_BOOKS_UPDATED"

        const val TAG: String = "com.obdelia.reader.DownloadAllUserBooksWorker"
    }
}
