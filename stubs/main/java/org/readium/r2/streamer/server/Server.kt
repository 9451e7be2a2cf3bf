// Stand-in for the Readium toolkit's streamer Server (org.readium.r2.streamer.server): a local HTTP
// server on 127.0.0.1 that starts and stops; it serves no resources.
package org.readium.r2.streamer.server

import android.content.Context
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class Server(private val port: Int, context: Context) {

    private var server: HttpServer? = null

    val isAlive: Boolean get() = server != null

    /** Throws an IOException when the port can't be bound. */
    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply { start() }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
