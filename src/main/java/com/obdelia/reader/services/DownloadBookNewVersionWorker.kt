/*
 * Replaces a stored book with its newer version in a background WorkManager job. It reads the old
 * book's row, downloads the new file through the system DownloadManager, imports it as a new book
 * row, carries over the reading progression, bookmarks and highlights, and deletes the old row,
 * file and cover. doWork runs in the foreground, enqueues the download and then polls the volatile
 * isServiceDownloadingFiles flag. A completion BroadcastReceiver starts the import on a separate
 * coroutine, which sets newBook on success and clears the flag; a wait of about eight minutes, or
 * a stop of the work, also clears it. When the loop ends, doWork treats a null newBook as failure;
 * otherwise it copies and cleans up, then sends BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED.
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
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obdelia.reader.OBCApp
import com.obdelia.reader.R
import com.obdelia.reader.data.OBCBook
import com.obdelia.reader.session.Session
import com.obdelia.reader.utils.TimeHelper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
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
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.Streamer
import timber.log.Timber

/**
 * A worker instance handles one bookId from its input data, and its fields hold the state of that
 * single run.
 */
class DownloadBookNewVersionWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams)
{
    companion object {
        public const val TAG = "com.obdelia.reader.DownloadBookNewVersionWorker"
        /**
         * Action of the broadcast sent after the old book has been replaced; the intent carries no
         * extras.
         */
        public const val BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED = "com.obdelia.reader.BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED"
    }

    private var booksDao: BooksDao? = null
    private var streamer: Streamer? = null
    private var lcpService: LcpService? = null
    private var downloadManager: DownloadManager? = null
    /**
     * Id returned by DownloadManager.enqueue for this run. It stays null until downloadBook runs,
     * so no completion broadcast can match before then.
     */
    private var downloadReference: Long? = null
    @Volatile private var isServiceDownloadingFiles: Boolean = false
    /**
     * Destination file of the download under tmpDownloadDirectory; importPublication moves it from
     * here into r2Directory.
     */
    private var downloadTmpFilePath: String? = null
    private var session: Session? = null
    /**
     * Used as a plain string prefix (r2Directory + fileName), so it must end with a path
     * separator. Covers go to its sibling folder ../covers/.
     */
    internal var r2Directory: String = OBCApp.R2DIRECTORY
    private var tmpDownloadDirectory: String = OBCApp.R2DIRECTORYEXT + "tmpDB/"
    private var oldBook: Book? = null
    /**
     * Written by the import coroutine before it clears the volatile flag, so once doWork sees the
     * flag false it also sees this value. It stays null after a failure, timeout or stop.
     */
    @Volatile private var newBook: Book? = null
    /**
     * Built in doWork and assigned in downloadBook before the request is enqueued, so it is set by
     * the time the import reads its title, author, shelf, file name, version and cover details.
     */
    private lateinit var downloadingBook: OBCBook
    /**
     * Seconds waited so far; downloadBook resets it to 0, and each 5-second step of the loop adds
     * checkWaitingFrequency.
     */
    private var secondsWaitingForBook = 0
    private val maxSecondsToWaitForBook = 8*60
    private var checkWaitingFrequency = 5
    /**
     * Seconds since the epoch, cut to Int and fixed for the worker's life. Both foreground
     * notifications share this id, so the copy notification replaces the downloading one instead
     * of stacking.
     */
    private val notificationId: Int = (TimeHelper.getCurrentUnixTimestampInMillis() / 1000).toInt()

    /**
     * Builds the ongoing notification shown while the work runs in the foreground, with progress
     * as its text. Its cancel action stops this work by id, which makes isStopped true for the
     * wait loop.
     */
    private fun createForegroundInfo(progress: String): ForegroundInfo {
        val channelId = applicationContext.getString(R.string.download_book_new_version_notification_channel_id)
        val channelName = applicationContext.getString(R.string.download_book_new_version_notification_channel_name)
        val title = applicationContext.getString(R.string.download_book_new_version_notification_title)
        val cancel = applicationContext.getString(R.string.cancel)

        // This PendingIntent can be used to cancel the worker
        val intent = WorkManager.getInstance(applicationContext).createCancelPendingIntent(getId())
        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(title)
            .setTicker(title)
            .setContentText(progress)
            .setOngoing(true)
            .addAction(android.R.drawable.ic_delete, cancel, intent)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification)
        }

        // Channels exist only from API 26 on; on older versions the builder ignores the channel
        // id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = createNotificationChannel(channelId, channelName)
            notificationBuilder.setChannelId(channel.id)
        }

        return ForegroundInfo(notificationId, notificationBuilder.build())
    }

    /**
     * Registers a low-importance channel and returns it. It is called every time a notification is
     * built; registering an id that already exists keeps one channel for that id rather than
     * adding a second.
     */
    @RequiresApi(android.os.Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): NotificationChannel {
        val notificationChannel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW)
        val notificationService = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationService.createNotificationChannel(notificationChannel)

        return notificationChannel
    }

    /**
     * Runs the whole replacement on the worker's coroutine and returns Result.success() from every
     * return, including skips and failures. The two early returns come before the receiver is
     * registered; every later return unregisters it.
     */
    override suspend fun doWork(): Result {
        Timber.d("doWork")

        // Mark the Worker as important
        val progress = applicationContext.getString(R.string.download_book_new_version_notification_downloading)
        val foregroundInfo = createForegroundInfo(progress)
        // Promotes the work to the foreground before any slow step, with the same notification id
        // reused later.
        setForeground(foregroundInfo)

        this.session = Session.getInstance(applicationContext)

        // With userId 0 the work ends at once, before the receiver is registered or any book is
        // read.
        if (this.session!!.userId == 0L) {
            Timber.d("stopSelf")
            return Result.success()
        }

        if (!NetworkState.isConnectionAvailable(applicationContext)) {
            Timber.d("noConnectionAvailable")
            return Result.success()
        }

        this.booksDao = BookDatabase.getDatabase(applicationContext).booksDao()

        this.downloadManager = applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        this.lcpService = null

        // An empty list, so the streamer is given no content protection to open publications with.
        val contentProtections = listOfNotNull<ContentProtection>()
        this.streamer = Streamer(
            context = applicationContext,
            contentProtections = contentProtections,
            ignoreDefaultParsers = false
        )

        // Must run before downloadBook enqueues the request, so that a quick completion broadcast
        // still finds a receiver.
        setBroadcastReceiverFilters()

        Timber.d("onHandleWork")

        // Cancels the notification whose id was passed in, if one was (ids above 0 only).
        // The sync workers post it with the book's id as its tag.
        val notificationIdFromIntent = this.inputData.getInt("notificationId", 0)
        if (notificationIdFromIntent > 0) {
            NotificationManagerCompat.from(applicationContext).cancel(this.inputData.getLong("bookId", 0).toString(), notificationIdFromIntent)
        }

        // The same bookId input serves above as the notification tag and here as the row to
        // replace.
        val oldBookId = this.inputData.getLong("bookId", 0)
        Timber.d("bookId: "+oldBookId)

        // Without an old row there is nothing to replace, so the receiver is released and the work
        // ends.
        this.oldBook = this.booksDao!!.getBook(oldBookId)
        if (this.oldBook == null) {
            Timber.d("oldBook not found")
            applicationContext.unregisterReceiver(broadcastReceiver)
            return Result.success()
        }

        var checkResult = ""

        // The sync block is tried only when a notification id was passed. A non-empty result is
        // the reason text shown to the user, and the work ends without downloading.
        if (notificationIdFromIntent > 0) {
            //Nos aseguramos que no pueda cambiar el contenido el libro mientras se lo está descargando
            checkResult = this@DownloadBookNewVersionWorker.booksDao?.tryToBlockSyncForBook(oldBookId)?:""
        }

        if (checkResult.isNotEmpty()) {
            val message = applicationContext.getString(
                R.string.book_new_version_error_please_wait_book_function_not_available,
                this.oldBook?.title,
                checkResult
            )
            this.createErrorNotification(message)

            applicationContext.unregisterReceiver(broadcastReceiver)
            return Result.success() //End Service
        }

        Timber.d("book: "+ this.oldBook?.title)

        // The new version's values come from the old row's new_* columns. Each is forced with !!,
        // so the work throws if any is null; the shelf stays the same.
        val book = OBCBook()

        book.shelves_id = this.oldBook!!.shelves_id!!
        book.file_name = this.oldBook!!.new_s_file_name!!
        book.title = this.oldBook!!.new_title!!
        book.author = this.oldBook!!.new_author!!
        book.has_image = this.oldBook!!.new_has_image!!
        book.current_version = this.oldBook!!.new_version!!

        book.print()

        // Creates the temp folder before the request names a file inside it.
        this.setTmpDownloadFolder()

        // Set before enqueueing, so a completion that lands during the first sleep still finds the
        // flag true to clear.
        this.isServiceDownloadingFiles = true
        this.downloadBook(book)

        // Polls every checkWaitingFrequency seconds until stopDownloadingFiles() clears the flag,
        // either from the import path or from the timeout branch, which is also taken once the
        // work is stopped (the notification's cancel action). With 5-second steps and a
        // 480-second limit, the timeout branch first runs after 97 sleeps, at 485 seconds.
        while(this.isServiceDownloadingFiles) {
            // DownloadManager.remove also deletes a partly or fully downloaded file; any error
            // from it is only printed. The flag is then cleared, so the loop exits with newBook
            // still null.
            if (this.secondsWaitingForBook > this.maxSecondsToWaitForBook || isStopped) {
                Timber.d("secondsWaitingForBook > maxSecondsToWaitForBook")
                try {
                    this.downloadReference?.let {
                        this.downloadManager?.remove(it)
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
                this.stopDownloadingFiles()
            }
            else {
                Timber.d("waiting...")
                // Blocks the worker thread instead of suspending, so a cleared flag is noticed up
                // to 5 seconds late.
                Thread.sleep((this.checkWaitingFrequency * 1000).toLong())
                this.secondsWaitingForBook = this.secondsWaitingForBook + this.checkWaitingFrequency
            }
        }

        // Null here after a timeout, a stop or any import failure. The old book and its data are
        // left as they were.
        if (this.newBook == null) {
            Timber.d("newBook not found")
            applicationContext.unregisterReceiver(broadcastReceiver)
            return Result.success()
        }

        Timber.d("new book: "+ this.newBook?.title)

        //remove previous Book
        var copyProgress = applicationContext.getString(R.string.download_book_new_version_notification_copy)
        val copyForegroundInfo = createForegroundInfo(copyProgress)
        // Same notificationId as before, so only the notification text changes.
        setForeground(copyForegroundInfo)
        val oldBookProgression: String = oldBook!!.progression!!
        val newBookId: Long =  newBook!!.id!!
        // The new row was inserted with progression "{}"; saveProgression receives the old book's
        // progression and the new row's id. oldBook!!.progression!! throws if the old row has
        // none.
        this.booksDao!!.saveProgression(oldBookProgression, newBookId)

        var bookmarks = this.booksDao!!.getBookmarksForBookStaticMode(this.oldBook!!.id!!)
        for (item in bookmarks) {
            Timber.d("copy bookmark: "+ item.location)
            // Cleared so the insert is not given the old bookmark's key; highlights below are
            // given 0 for the same reason.
            item.id = null
            item.bookId = this.newBook!!.id!!
            this.booksDao!!.insertBookmarkPhysical(item)
        }

        var highlights = this.booksDao!!.getHighlightsForBookStaticMode(this.oldBook!!.id!!)
        for (item in highlights) {
            Timber.d("copy highlight: "+ item.text)
            item.id = 0
            item.bookId = this.newBook!!.id!!
            this.booksDao!!.insertHighlightPhysical(item)
        }

        // Copies are made before any deletion, so a failure while copying leaves the old book in
        // place.
        this.booksDao!!.deleteBookBookmarks(this.oldBook!!.id!!)
        this.booksDao!!.deleteBook(this.oldBook!!)

        // File errors are swallowed, so a missing old file or cover does not stop the broadcast.
        try {
            val file = File(this.oldBook!!.href!!)
            file.delete()
        } catch (ioe: Exception) {
        }

        try {
            // The old cover is named by the old row id, matching how storeCoverImageOBC names
            // covers by book id.
            val file = File(OBCApp.R2DIRECTORY + "../covers/" + this.oldBook!!.id + ".png")
            file.delete()
        } catch (ioe: Exception) {
        }

        // Sent only after the old row, file and cover have been removed.
        this.sendBroadcastBookDownloaded()

        Timber.d("onHandleWork end")

        applicationContext.unregisterReceiver(broadcastReceiver)
        return Result.success()
    }

    /**
     * Posts a dismissible, auto-cancelling error notification on the message channel. Its id is
     * taken from the current time in seconds, apart from the foreground notification's id.
     */
    private fun createErrorNotification(msg: String) {
        Timber.e("createErrorNotification: "+msg)

        val notificationId: Int = (TimeHelper.getCurrentUnixTimestampInMillis() / 1000).toInt()

        val channelId = applicationContext.getString(R.string.msg_notification_channel_id)
        val channelName = applicationContext.getString(R.string.msg_notification_channel_name)

        val notificationBuilder = NotificationCompat.Builder(applicationContext, channelId)
            .setContentTitle(applicationContext.getString(R.string.error_occurred))
            .setTicker(applicationContext.getString(R.string.error_occurred))
            .setContentText(msg)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(false)
            .setAutoCancel(true)

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification_t)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.icon_notification)
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = createNotificationChannel(channelId, channelName)
            notificationBuilder.setChannelId(channel.id)
        }

        Timber.d("pre notify")

        val notificationManager = NotificationManagerCompat.from(applicationContext)
        Timber.d("notify")
        notificationManager.notify(notificationId, notificationBuilder.build())

        Timber.d("post notify")
    }

    /**
     * Listens only for DownloadManager completions; the receiver filters them by
     * downloadReference.
     */
    private fun setBroadcastReceiverFilters() {
        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        applicationContext.registerReceiver(broadcastReceiver, filter)
    }

    /**
     * Runs on the main thread for each completed download reported to the app, so
     * EXTRA_DOWNLOAD_ID is compared with downloadReference. Before enqueue the reference is null
     * and no id matches. The download's status is not read here, so any matching completion goes
     * on to the import.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("BroadcastReceiver onReceive")

            val bundle = intent.extras
            if (bundle != null) {
                val downloadId = bundle.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (downloadReference == downloadId) {
                    Timber.d("downloadReference match")

                    if( intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                        downloadBookSuccess()
                    }
                }
            }
        }
    }

    /**
     * mkdirs creates any missing parent folders too; an existing folder is left as it is.
     */
    private fun setTmpDownloadFolder() {
        Timber.d("setTmpDownloadFolder")

        val dir: File = File(this.tmpDownloadDirectory)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return
    }

    /**
     * Enqueues the new version's file and returns at once; the end of the download is reported
     * only through broadcastReceiver. The file lands at a fresh random name with the EPUB
     * extension, such as <uuid>.epub, under tmpDownloadDirectory.
     */
    private fun downloadBook(book: OBCBook) {
        Timber.d("downloadBook: "+book)
        this.secondsWaitingForBook = 0

        downloadingBook = book

        val mediaType = MediaType.EPUB
        val tmpFileName = UUID.randomUUID().toString() + "." + mediaType.fileExtension
        val tmpFile = File(this.tmpDownloadDirectory+tmpFileName)
        // The asset is used only for its path. The type is fixed to EPUB here and sniffed again
        // from the content at import.
        val asset = FileAsset(tmpFile, mediaType)

        this.downloadTmpFilePath = asset.file.path

        // The download URL is built by OBCBook from the session's user id and key.
        val bookFileUrl = Uri.parse(book.getBookFileUrl(this.session?.userId, this.session?.userKey ?: ""))
        val request = DownloadManager.Request(bookFileUrl).apply {
            // Allows Wi-Fi or mobile data but not roaming; the system download notification shows
            // the book title.
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setAllowedOverRoaming(false)
            setTitle(book.title)
            setDescription(applicationContext.getString(R.string.app_name))
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            setDestinationUri(Uri.fromFile(File(this@DownloadBookNewVersionWorker.downloadTmpFilePath!!)))
        }

        // This id is what the receiver compares against.
        this.downloadReference = this.downloadManager?.enqueue(request)
    }


    /**
     * Called on the receiver's thread. It starts the import in a new coroutine on
     * Dispatchers.Default and returns without waiting, so onReceive ends quickly. The Deferred is
     * never awaited, so exceptions are caught inside it, and the catch clears the flag.
     */
    private fun downloadBookSuccess() {
        Timber.d("downloadBookSuccess")

        Timber.d("downloadTmpFilePath: "+this.downloadTmpFilePath)

        Timber.d("importPublication")
        val sourceFile: File = File(this.downloadTmpFilePath!!)
        CoroutineScope(Dispatchers.Default).async {
            try {
                this@DownloadBookNewVersionWorker.importPublication(sourceFile = sourceFile, null)
            } catch (e: Exception) {
                // A failed insert or cover write ends the wait too.
                Timber.d(e)
                stopDownloadingFiles()
            }
        }
    }

    /**
     * Moves the downloaded file into r2Directory under a new random name, opens it with the
     * streamer and adds it as a book row. A failed move, a failed open, a -1 id and a success each
     * clear the flag, the failures only after deleting the file they left behind.
     */
    private suspend fun importPublication(sourceFile: File, sourceUrl: String? = null) {
        // The media type is sniffed from the file itself, so the final extension follows the
        // file's content rather than the EPUB name it was downloaded under.
        val mediaType = sourceFile.mediaType()
        val tmpFileAsset = FileAsset(sourceFile, mediaType)
        val tmpMediaType = tmpFileAsset.mediaType()
        val newFileName = UUID.randomUUID().toString() + "." + tmpMediaType.fileExtension
        val destFileAsset = FileAsset(File(this.r2Directory + newFileName), tmpMediaType)
        try {
            tmpFileAsset.file.moveTo(destFileAsset.file)
        }
        catch (e: Exception) {
            Timber.d(e)

            //Remove temp file
            try {
                tmpFileAsset.file.delete()
            } catch (e: Exception) {

            }

            this.stopDownloadingFiles()

            return
        }

        // streamer is set in doWork before the receiver is registered.
        val streamer = this.streamer ?: return

        streamer.open(
            asset = destFileAsset,
            allowUserInteraction = false,
            sender = applicationContext
        ).onSuccess {
            //on success to open
            addPublicationToDatabase(
                href = destFileAsset.file.path,
                mediaType = destFileAsset.mediaType(),
                publication = it
            ).also { newId ->
                Timber.d("addPublicationToDatabase result "+newId)
                // -1 is treated as a failed insert; the moved file is then deleted so that no file
                // is left without a row.
                if (newId != -1L) {
                    this.newBook = booksDao!!.getBook(newId)
                    this.stopDownloadingFiles()
                }
                else {
                    //Remove destFileAsset
                    try {
                        destFileAsset.file.delete()
                    } catch (e: Exception) {

                    }

                    this.stopDownloadingFiles()
                }
            }
        }.onFailure {

            //on error no added to database, remove file
            Timber.d(it)

            //Remove destFileAsset
            try {
                destFileAsset.file.delete()
            } catch (e: Exception) {

            }

            this.stopDownloadingFiles()
        }
    }

    /**
     * Adds the publication to the database and stores its cover image.
     * Returns the id of the inserted book.
     */
    private suspend fun addPublicationToDatabase(
        href: String,
        mediaType: MediaType,
        publication: Publication
    ): Long {

        Timber.d("addPublicationToDatabase")

        // session is set in doWork, which has already ended the run when userId was 0.
        val user_id: Long = this.session?.userId!!
        val shelves_id: Long? = downloadingBook.shelves_id

        val s_file_name: String? = downloadingBook.file_name
        val book_current_version: Int = downloadingBook.current_version
        val id: Long = this.insertBook(
            href = href,
            mediaType = mediaType,
            publication = publication,
            user_id = user_id,
            shelves_id = shelves_id,
            s_file_name = s_file_name,
            current_version = book_current_version
        )

        Timber.d("addPublicationToDatabase for shelves_id=" + downloadingBook.shelves_id + ", id=" + id + " (imageName)")

        // Runs after the insert because the cover file is named by the new row id; for id 57 it is
        // ../covers/57.png.
        this.storeCoverImageOBC(publication, id.toString(), downloadingBook.bookHasImageCover(), downloadingBook.getBookCoverUrl())

        return id
    }

    /**
     * Builds the row for the new version from downloadingBook's title and author rather than from
     * the publication's metadata, with progression "{}" that doWork later replaces. s_file_name!!
     * throws when the file name is null, and downloadBookSuccess's catch turns that into the end
     * of the wait.
     */
    private suspend fun insertBook (
        href: String,
        mediaType: MediaType,
        publication: Publication,
        user_id: Long,
        shelves_id: Long?,
        s_file_name: String?,
        current_version: Int
    ): Long
    {
        val book = Book(
            creation = TimeHelper.getCurrentUnixTimestampInMillis(),
            href = href,
            title = downloadingBook.title,
            author = downloadingBook.author,
            identifier = publication.metadata.identifier?: "",
            progression = "{}",
            ext = ".",
            type = mediaType.toString(),
            download_state = "DOWNLOADED",
            user_id = user_id,
            shelves_id = shelves_id,
            s_file_name = s_file_name!!,
            current_version = current_version
        )
        return booksDao!!.insertBook(book)
    }

    /**
     * Fetches the cover from bookCoverUrl when the book reports having one and writes it as a PNG.
     * If it has none or no bitmap comes back, it falls back to the publication's own cover. In the
     * fallback after a failed fetch, the file has already been opened and closed with nothing
     * written, so it stays zero-length until storeCoverImage writes to it.
     */
    private fun storeCoverImageOBC(publication: Publication, imageName: String, bookHasImageCover: Boolean, bookCoverUrl:String) {

        var success: Boolean = false

        Timber.d("storeCoverImageOBC for imageName=$imageName")

        if (bookHasImageCover) {
            val dir: File = File(this.r2Directory + "../covers/")
            if (!dir.exists()) {
                dir.mkdirs()
            }

            val image = File(this.r2Directory + "../covers/" + imageName + ".png")

            val bitmap = this.getBitmapFromURL(bookCoverUrl)
            if (bitmap != null) {
                success = true
            }

            val fos = FileOutputStream(image)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, fos)
            fos.flush()
            fos.close()
        }

        if (!success) {
            storeCoverImage(publication, imageName)
        }

        return
    }

    /**
     * Writes the publication's embedded cover, scaled to 120x200, on Dispatchers.IO. PNG is
     * lossless and ignores the quality value of 80. The returned Deferred is not awaited, so
     * doWork may continue before the cover exists, and a publication without a cover leaves an
     * empty file.
     */
    private fun storeCoverImage(publication: Publication, imageName: String): Deferred<Unit> {

        return CoroutineScope(Dispatchers.Default).async(Dispatchers.IO) {
            Timber.d("storeCoverImage for imageName=$imageName")

            val dir: File = File(this@DownloadBookNewVersionWorker.r2Directory + "../covers/")
            if (!dir.exists()) {
                dir.mkdirs()
            }

            val image = File(this@DownloadBookNewVersionWorker.r2Directory + "../covers/" + imageName + ".png")

            var bitmap: Bitmap? = publication.cover()
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 120, 200, true)
            }
            val fos = FileOutputStream(image)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 80, fos)
            fos.flush()
            fos.close()
        }
    }

    /**
     * Returns null on any IOException, including a null or malformed src, which URL rejects with
     * MalformedURLException. It also returns null when the stream is not a decodable image. It
     * runs on the import coroutine's thread, not the main thread.
     */
    private fun getBitmapFromURL(src: String?): Bitmap? {
        var bitmap: Bitmap? = null

        try {
            val url = URL(src)

            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream

            bitmap = input.use { BitmapFactory.decodeStream(it) }
            connection.disconnect()
        } catch (e: IOException) {
        }
        return bitmap
    }

    /**
     * The only place that clears the flag. It is called from the import coroutine for each outcome
     * it handles and from doWork's timeout branch; a repeat call just sets false again.
     */
    private fun stopDownloadingFiles() {
        Timber.d("stopDownloadingFiles")

        this.isServiceDownloadingFiles = false
    }

    /**
     * The intent carries no extras, so listeners learn only that a replacement finished, not which
     * book.
     */
    private fun sendBroadcastBookDownloaded() {
        val intent = Intent()
        intent.action = BROADCAST_ACTION_BOOK_NEW_VERSION_DOWNLOADED
        applicationContext.sendBroadcast(intent)
    }

}
