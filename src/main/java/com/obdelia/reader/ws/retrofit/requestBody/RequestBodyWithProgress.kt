/*
 * Streams a file as an OkHttp request body in 2048-byte chunks, reporting upload percent through
 * onUploadProgress on the main thread. Each chunk posts a ProgressUpdater to a main-looper
 * Handler, then writes to the sink. Length comes from the file, and the media type is parsed from
 * the given string.
 */
package com.obdelia.reader.ws.retrofit.requestBody

import android.os.Handler
import android.os.Looper
import java.io.File
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

class RequestBodyWithProgress(
    private val contentType: String,
    private val file: File,
    var onUploadProgress: ((Int) -> Unit)? = null
) : RequestBody() {
    override fun contentLength(): Long {
        return file.length()
    }

    override fun contentType(): MediaType? {
        return contentType.toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        val fileLength = contentLength()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        val inputStream = file.inputStream()
        val handler = Handler(Looper.getMainLooper())

        inputStream.use {
            var uploaded = 0L
            var read: Int = inputStream.read(buffer)
            while (read != -1) {
                // The update carries the bytes sent before this chunk, so a 4096-byte file reports
                // 0 then 50. The callback is read when the runnable runs on the main thread, not
                // when it is posted.
                handler.post(ProgressUpdater(uploaded, fileLength))
                uploaded += read
                sink.write(buffer, 0, read)
                read = inputStream.read(buffer)
            }
        }
    }

    inner class ProgressUpdater(private val uploaded: Long, private val total: Long) : Runnable {
        override fun run() {
            onUploadProgress?.invoke((100 * uploaded / total).toInt())
        }
    }

    companion object {
        private const val DEFAULT_BUFFER_SIZE = 2048
    }
}
