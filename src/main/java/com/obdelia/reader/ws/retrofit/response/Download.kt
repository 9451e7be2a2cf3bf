/*
 * The result of a download: either a progress percent or the finished file.
 */
package com.obdelia.reader.ws.retrofit.response

import java.io.File

sealed class Download {
    data class Progress(val percent: Int) : Download()
    data class Finished(val file: File) : Download()
}
