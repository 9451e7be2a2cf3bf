package org.readium.r2.customapp.domain.model

import android.net.Uri
import android.os.Build
import java.net.URI
import java.net.URISyntaxException
import java.nio.file.Paths
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

data class Book(
	//BOOKS
    var id: Long? = null,
    val creation: Long? = null,
    val href: String, //book url
    val title: String,
    val author: String? = null,
    val identifier: String, //book code
    val progression :String? = null,
    val ext: String,
    val type: String,
    val download_state: String,
    val user_id: Long, //to whom belongs
    val shelves_id: Long? , //to which personal shelf was put
    //BOOK_VERSIONS
    val s_file_name: String, //unique for local storage
    val current_version: Int,
    val new_version: Int? = null,
    val new_s_file_name: String? = null,
    val new_title: String? = null,
    val new_author: String? = null,
    val new_has_image: Int? = null,
    //READING_PROGRESSIONS
    var started_dt: Long? = null,
    var total_progress: Double = 0.0, //progress in the book  (from 0-1)
    var pages: String = "", //comma-separated list of read pages  (from 1 - pagesTotal)
    var finished: Int = 0, //process: 0: in process, 1: finished
    var finished_dt: Long? = null,
    //SYNC_DATA
    var sync: Int = 0, //1: needs a sync, 0: synced
    var sync_set_dt: Long? = null,
    val last_sync_attempt_dt: Long? = null,
    val last_sync_dt: Long? = null,
) {
    /**
     * These strings are database column names and must match the schema exactly; several tables
     * are flattened into this one row model.
     */
    companion object {
        // BOOKS
        const val TABLE_NAME = "BOOKS"

        const val ID = "ID"
        const val CREATION_DATE = "CREATION_DATE"
        const val HREF = "HREF"
        const val TITLE = "TITLE"
        const val AUTHOR = "AUTHOR"
        const val IDENTIFIER = "IDENTIFIER"
        const val PROGRESSION ="PROGRESSION"
        const val EXTENSION = "EXTENSION"
        /**
         * This column name is lowercase, unlike the others.
         */
        const val TYPE = "type"
        const val DOWNLOAD_STATE = "DOWNLOAD_STATE"
        const val OBC_USER_ID = "OBC_USER_ID"
        const val OBC_SHELVES_ID = "OBC_SHELVES_ID"
        // BOOK_VERSIONS
        const val S_FILE_NAME = "S_FILE_NAME"
        const val CURRENT_VERSION = "CURRENT_VERSION"
        const val NEW_VERSION = "NEW_VERSION"
        const val NEW_S_FILE_NAME = "NEW_S_FILE_NAME"
        const val NEW_TITLE = "NEW_TITLE"
        const val NEW_AUTHOR = "NEW_AUTHOR"
        const val NEW_HAS_IMAGE = "NEW_HAS_IMAGE"
        // READING_PROGRESSIONS
        const val STARTED_DT = "STARTED_DT"
        const val TOTAL_PROGRESS = "TOTAL_PROGRESS"
        const val PAGES = "PAGES"
        const val FINISHED = "FINISHED"
        const val FINISHED_DT = "FINISHED_DT"
        // SYNC_DATA
        const val LAST_SYNC_ATTEMPT_DT = "LAST_SYNC_ATTEMPT_DT"
        const val LAST_SYNC_DT = "LAST_SYNC_DT"
        const val SYNC = "SYNC"
        const val SYNC_SET_DT = "SYNC_SET_DT"
        // offline mode
        const val DOWNLOAD_STATE_DOWNLOADED = "DOWNLOADED"

        /**
         * The extension keeps its leading dot and pairs with TYPE_DEFAULT as the EPUB fallback.
         */
        const val EXTENSION_DEFAULT = ".epub"
        const val TYPE_DEFAULT = "application/epub+zip"
    }

    @Throws(URISyntaxException::class)
    fun getFileName(): String? {
        // Throws URISyntaxException when href holds raw characters such as spaces.
        val hrefURI = URI(href)
        // `or` evaluates both sides. Any href without a scheme or not absolute is treated as a
        // local path, so only its last segment is kept, e.g. "books/a.epub" gives "a.epub".
        return if (hrefURI.scheme.isNullOrEmpty() or !hrefURI.isAbsolute) {
            // Paths is only available from API 26, so older devices split the href with Uri
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Paths.get(href).fileName.toString()
            } else {
                Uri.parse(href).lastPathSegment
            }
        } else {
            // Absolute hrefs keep only their last path segment; a URI with no path segment yields
            // null.
            Uri.parse(href).lastPathSegment
        }
    }

    /**
     * Query path that may contain a scheme and raw error characters like space or ° that make the URI invalid
     * to test relative URI
     * # fragment is not considered for now
     */
    @Throws(URISyntaxException::class)
    fun getUrl(): URI? {
        val queryURI = URI(href)
        return if (queryURI.scheme.isNullOrEmpty() or !queryURI.isAbsolute) {
            null
        } else {
            queryURI
        }
    }

    suspend fun mediaType(): MediaType? {
        // Returns null when the stored type string cannot be parsed as a media type.
        return MediaType.of(type)
    }

    fun print() {
        Timber.d("BOOK: id=$id, title: $title")
    }
}
