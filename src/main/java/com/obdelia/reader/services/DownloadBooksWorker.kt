/*
 * Downloads one book per job through the system DownloadManager, then imports it into the local
 * Readium library and book database. doWork checks the session and network, builds the Streamer,
 * registers a receiver for completion broadcasts, enqueues the download and then blocks while
 * polling a volatile flag every five seconds. When the matching completion broadcast arrives, the
 * receiver starts an import on a Default-dispatcher coroutine. The import moves the file into
 * r2Directory, opens it with the Streamer, inserts a Book row, stores a cover, may enqueue
 * SyncBookWorker and sends a broadcast. Clearing the flag, by the import or by the time limit,
 * lets doWork unregister the receiver and return.
 */
package com.obdelia.reader.services

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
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
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.publication.services.cover
import org.readium.r2.shared.util.mediatype.MediaType
import org.readium.r2.streamer.Streamer

import timber.log.Timber

class DownloadBooksWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    companion object {
        /**
         * Action of the broadcast sent after a book has been stored, so that other components can
         * refresh.
         */
        const val BROADCAST_ACTION_BOOK_DOWNLOADED = "com.obdelia.reader.BROADCAST_ACTION_BOOK_DOWNLOADED"
    }

    private var lcpService: LcpService? = null
    /**
     * Built in doWork with an empty content-protection list; importPublication opens the moved
     * file with it.
     */
    private var streamer: Streamer? = null
    /**
     * Set by downloadBook before the download is enqueued; addPublicationToDatabase later reads
     * the title, author, shelf, file name, version and cover data from it.
     */
    private lateinit var downloadingBook: OBCBook
    /**
     * Id returned by enqueue; the receiver compares each completion broadcast's id with it so that
     * other apps' downloads are ignored.
     */
    private var downloadReference: Long? = null
    private var booksDao: BooksDao? = null
    private val tmpDownloadDirectory: String = OBCApp.R2DIRECTORYEXT + "tmpDB/"
    private lateinit var downloadTmpFilePath: String
    private var downloadManager: DownloadManager? = null
    /**
     * Written from the import coroutine on a Default thread and read by the polling loop on the
     * worker thread, hence volatile.
     */
    @Volatile
    private var isServiceDownloadingFiles: Boolean = false
    private var secondsWaitingForBook = 0
    private var session: Session? = null
    val r2Directory: String = OBCApp.R2DIRECTORY

    /**
     * The loop stops only once the counter exceeds 480: at 480 it sleeps once more to reach 485,
     * so the wait is 97 sleeps of 5 s.
     */
    private val maxSecondsToWaitForBook = 480   // 8 minutes x 60 seconds = 480
    private val checkWaitingFrequency = 5       // 5 seconds

    /**
     * Returns success on every path, including the early exits and the timeout, so WorkManager
     * never retries this job.
     */
    override fun doWork(): Result {
        Timber.d("doWork")
        session = Session.getInstance(applicationContext)
        // A userId of 0 ends the job before any receiver is registered, so nothing needs
        // unregistering on this path.
        if (session!!.userId == 0L) {
            Timber.d("stopSelf")
            return Result.success()
        }

        if (!NetworkState.isConnectionAvailable(applicationContext)) {
            Timber.d("noConnectionAvailable")
            return Result.success()
        }

        booksDao = BookDatabase.getDatabase(applicationContext).booksDao()

        downloadManager = applicationContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        lcpService = null
        streamer = Streamer(
            context = applicationContext,
            contentProtections = listOfNotNull()
        )

        // Registered before the download is enqueued so that a fast completion broadcast is not
        // missed.
        setBroadcastReceiverFilters()

        Timber.d("onHandleWork")
        // The book to fetch is rebuilt from the worker's input Data.
        val book = OBCBook(inputData);
        Timber.d("book: " + book.file_name)

        setTmpDownloadFolder()
        isServiceDownloadingFiles = true
        downloadBook(book)

        // Blocks the worker thread; only stopDownloadingFiles ends this loop, whether the import
        // finishes or fails, or the time limit passes.
        while (isServiceDownloadingFiles) {
            if (secondsWaitingForBook > maxSecondsToWaitForBook) {
                Timber.d("secondsWaitingForBook > maxSecondsToWaitForBook")
                try {
                    // On timeout the enqueued download is removed; any exception from that is only
                    // logged and the loop still stops.
                    if (downloadReference != null) {
                        downloadManager?.remove(downloadReference!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                stopDownloadingFiles()
            } else {
                Timber.d("waiting...")
                Thread.sleep(1000L * checkWaitingFrequency)
                secondsWaitingForBook += checkWaitingFrequency
            }
        }

        Timber.d("onHandleWork end")
        applicationContext.unregisterReceiver(broadcastReceiver)
        return Result.success()
    }

    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.d("BroadcastReceiver onReceive")
            val extras = intent.extras
            if (extras != null) {
                val id = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // The id defaults to -1 when the extra is absent; while downloadReference is null,
                // no id matches.
                if (id == downloadReference) {
                    Timber.d("downloadReference match")
                    val action = intent.action
                    if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                        downloadBookSuccess()
                    }
                }
            }
        }
    }

    private fun setBroadcastReceiverFilters() {
        applicationContext.registerReceiver(broadcastReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }

    /**
     * The local val shadows the field of the same name; the mkdirs result is not checked.
     */
    private fun setTmpDownloadFolder() {
        Timber.d("setTmpDownloadFolder")
        // Temporary folder to download books
        val tmpDownloadDirectory = File(tmpDownloadDirectory)
        if (!tmpDownloadDirectory.exists()) {
            tmpDownloadDirectory.mkdirs()
        }
    }

    private fun downloadBook(book: OBCBook) {
        Timber.d("downloadBook: " + book)
        // Resets the timeout counter for this download.
        secondsWaitingForBook = 0
        downloadingBook = book

        // Download Book
        val epub = MediaType.EPUB
        // A random name such as "<uuid>.epub" keeps repeated downloads of the same title from
        // colliding in the temp folder.
        val fileName = UUID.randomUUID().toString() + "." + epub.fileExtension
        downloadTmpFilePath = tmpDownloadDirectory + fileName
        val tmpBook = FileAsset(File(downloadTmpFilePath), epub)
        downloadTmpFilePath = tmpBook.file.path

        // The URL is built from the session's user id and key; a missing key is passed as an empty
        // string.
        val bookFileUrl = Uri.parse(book.getBookFileUrl(session?.userId, session?.userKey ?: ""))
        val request = DownloadManager.Request(bookFileUrl)
        // Wi-Fi or mobile networks are allowed, but not roaming; the system notification stays
        // visible while downloading.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setAllowedOverRoaming(false)
        request.setTitle(book.title)
        request.setDescription(applicationContext.getString(R.string.app_name))
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        request.setDestinationUri(Uri.fromFile(File(downloadTmpFilePath)))

        downloadReference = downloadManager?.enqueue(request)
    }

    /**
     * Runs on the thread that delivered the broadcast; the import is moved to a Default coroutine
     * so that onReceive returns quickly. The Deferred is discarded, so failures surface only
     * through the catch below.
     */
    private fun downloadBookSuccess() {
        Timber.d("downloadBookSuccess")

        Timber.d("downloadTmpFilePath: " + downloadTmpFilePath)

        Timber.d("importPublication")
        val sourceFile = File(downloadTmpFilePath)
        CoroutineScope(Dispatchers.Default).async {
            try {
                importPublication(sourceFile)
            } catch (e: Exception) {
                // A failed insert or cover write ends the wait too.
                Timber.d(e)
                stopDownloadingFiles()
            }
        }
    }

    private suspend fun importPublication(sourceFile: File, sourceUrl: String? = null) {
        // The media type is detected from the downloaded file, and the library file name takes its
        // extension from that type.
        val mediaType = sourceFile.mediaType()
        val sourceAsset = FileAsset(sourceFile, mediaType)
        val assetMediaType = sourceAsset.mediaType()
        val fileName = UUID.randomUUID().toString() + "." + assetMediaType.fileExtension
        val libraryAsset = FileAsset(File(r2Directory + fileName), assetMediaType)

        try {
            // On a failed move, the temp file is deleted and the wait ends.
            sourceAsset.file.moveTo(libraryAsset.file)
        } catch (e: Exception) {
            Timber.d(e)

            try {
                sourceAsset.file.delete()
            } catch (e: Exception) { }
            stopDownloadingFiles()
            return
        }

        // If the Streamer cannot open the file, the moved copy is deleted and the wait ends.
        val publicationAsset = this.streamer?.open(libraryAsset, allowUserInteraction = false, sender = applicationContext)?.getOrElse {
            Timber.d(it)
            try {
                libraryAsset.file.delete()
            } catch (e: Exception) { }
            stopDownloadingFiles()
            return
        } ?: return

        val result = addPublicationToDatabase(
            libraryAsset.file.path,
            libraryAsset.mediaType(),
            publicationAsset
        )
        Timber.d("addPublicationToDatabase result " + result)
        // A result of -1 is treated as a failed insert, and the library file is removed.
        if (result == -1L) {
            try {
                libraryAsset.file.delete()
            } catch (e: Exception) {}
            stopDownloadingFiles()
            return
        }
        // Sync, broadcast and then clearing the flag run in this order, so doWork cannot return
        // before the first two have run.
        syncBook(result)
        sendBroadcastBookDownloaded()
        stopDownloadingFiles()
    }

    /**
     * Inserts the row first because its id names the cover file: id 42 gives covers/42.png.
     */
    private suspend fun addPublicationToDatabase(href: String, mediaType: MediaType, publication: Publication): Long {
        Timber.d("addPublicationToDatabase")

        val user_id: Long = session!!.userId
        val shelves_id: Long? = downloadingBook.shelves_id
        val file_name: String = downloadingBook.file_name
        val current_version: Int = downloadingBook.current_version

        val id = insertBook(
            href,
            mediaType,
            publication,
            user_id,
            shelves_id,
            file_name,
            current_version
        )

        Timber.d("addPublicationToDatabase for shelves_id=" + downloadingBook.shelves_id
                        + ", id=" + id + " (imageName)")

        // Store cover image locally
        val imageName: String = id.toString()
        val bookHasImageCover = downloadingBook.bookHasImageCover()
        storeCoverImageOBC(publication, imageName, bookHasImageCover, downloadingBook.getBookCoverUrl())

        return id
    }

    private suspend fun insertBook(
            href: String,
            mediaType: MediaType,
            publication: Publication,
            user_id: Long,
            shelves_id: Long?,
            file_name: String,
            current_version: Int
        ): Long {
        // Progression starts as "{}" and download_state as "DOWNLOADED"; the identifier is an
        // empty string when the metadata has none.
        val book = Book(
            creation = TimeHelper.getCurrentUnixTimestampInMillis(),
            href = href,
            title = downloadingBook.title,
            author = downloadingBook.author,
            identifier = publication.metadata.identifier ?: "",
            progression = "{}",
            ext = ".",
            type= mediaType.toString(),
            download_state = "DOWNLOADED",
            user_id = user_id,
            shelves_id = shelves_id,
            s_file_name = file_name,
            current_version = current_version
        )
        return booksDao!!.insertBook(book)
    }

    /**
     * Fetches the remote cover only when the book reports having one; when it does not, or the
     * download yields no bitmap, it falls back to the cover embedded in the publication.
     */
    private fun storeCoverImageOBC(publication: Publication, imageName: String, bookHasImageCover: Boolean, bookCoverUrl: String) {
        Timber.d("storeCoverImageOBC for imageName=" + imageName)
        var ok = false

        if (bookHasImageCover) {
            // Create directory covers and save the new file
            val directoryCovers = File(r2Directory + "../covers/")
            if (!directoryCovers.exists()) {
                directoryCovers.mkdirs()
            }
            // The covers folder is a sibling of r2Directory, reached through "../covers/".
            val imageCoverFile = File(r2Directory + "../covers/" + imageName + ".png")

            val bitmap = getBitmapFromURL(bookCoverUrl)
            ok = (bitmap != null)

            // The file is created even when the bitmap is null; the fallback then writes over it.
            val output = FileOutputStream(imageCoverFile)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, output)
            output.flush()
            output.close()
        }

        if (!ok) {
            // The Deferred returned here is not awaited, so the embedded cover may be written
            // after the import has already cleared the flag.
            storeCoverImage(publication, imageName)
        }
    }

    /**
     * Writes the embedded cover scaled to exactly 120 x 200, without keeping the aspect ratio;
     * when the publication has no cover, an empty PNG file is left behind.
     */
    private fun storeCoverImage(publication: Publication, imageName: String) : Deferred<Unit> {
        return CoroutineScope(Dispatchers.Default).async(Dispatchers.IO) {
            Timber.d("storeCoverImage for imageName=" + imageName)
            val directoryCovers = File(r2Directory + "../covers/")
            if (!directoryCovers.exists()) {
                directoryCovers.mkdirs()
            }
            val imageCoverFile = File(r2Directory + "../covers/" + imageName + ".png")

            val initialBitmap = publication.cover()
            val computedBitmap = if (initialBitmap != null) {
                Bitmap.createScaledBitmap(initialBitmap, 120, 200, true) //resize the bitmap
            } else null

            val output = FileOutputStream(imageCoverFile)
            computedBitmap?.compress(Bitmap.CompressFormat.PNG, 80, output)
            output.flush()
            output.close()
        }
    }

    /**
     * Returns null on any IOException, including a null or malformed URL; decodeStream also gives
     * null when the data is not an image. The connection is closed after the stream has been read.
     */
    private fun getBitmapFromURL(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            input.use { BitmapFactory.decodeStream(it) }.also { connection.disconnect() }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * The only place that ends the wait loop in doWork.
     */
    private fun stopDownloadingFiles() {
        Timber.d("stopDownloadingFiles")
        isServiceDownloadingFiles = false
    }

    private fun sendBroadcastBookDownloaded() {
        // An implicit broadcast that carries only the action, without extras or a target package.
        val broadcastIntent = Intent()
        broadcastIntent.action = BROADCAST_ACTION_BOOK_DOWNLOADED
        applicationContext.sendBroadcast(broadcastIntent)
    }

    /**
     * Re-reads the stored row and starts a sync only for books that belong to a shelf.
     */
    private suspend fun syncBook(bookId: Long) {
        Timber.d("syncBook: " + bookId)
        if (booksDao == null) {
            return
        }
        val book = booksDao!!.get(bookId)
        if (book?.shelves_id != null) {
            startSyncBookWorker(bookId)
        }
    }

    private suspend fun startSyncBookWorker(bookId: Long) {
        Timber.d("startSyncBookWorker: " + bookId)

        // SyncBookWorker receives the row id under the key "bookId".
        val workData : Data = Data.Builder()
            .putLong("bookId", bookId)
            .build()

        val myWorkRequest = OneTimeWorkRequest.Builder(SyncBookWorker::class.java)
            .setInputData(workData)
            .build()

        WorkManager.getInstance(applicationContext).enqueue(myWorkRequest)
    }
}
