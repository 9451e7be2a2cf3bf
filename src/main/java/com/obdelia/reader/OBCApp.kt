/*
 * Runs the app-wide local streamer server and publishes the book storage paths through companion
 * properties that only this class can set. onCreate picks a free port, builds and starts the
 * Server, then derives both directory strings, so reading a lateinit property before onCreate has
 * run throws. isServerStarted mirrors whether the start succeeded and is reset when onTerminate
 * stops the server.
 */
package com.obdelia.reader

import android.app.Application
import org.readium.r2.streamer.server.Server
import java.io.File
import java.io.IOException
import java.net.ServerSocket

class OBCApp : Application() {

    companion object {
        lateinit var R2DIRECTORY: String
            private set
        lateinit var R2DIRECTORYEXT: String
            private set

        lateinit var server: Server
            private set

        var isServerStarted = false
            private set
    }

    override fun onCreate() {

        super.onCreate()

        // Grab a free port, then release it for the streamer server
        val s = ServerSocket(0)
        s.close()

        // localPort still reports the bound port after close, so the Server receives the number
        // just allocated.
        val port = s.localPort
        server = Server(port, applicationContext)

        startServer()

        R2DIRECTORY = getR2Directory()
        R2DIRECTORYEXT = getR2DirectoryExt()
    }

    override fun onTerminate() {
        super.onTerminate()
        stopServer()
    }

    private fun startServer() {
        if (!server.isAlive) {
            // A failed start is swallowed here; isServerStarted becomes true only if the server is
            // alive afterwards.
            try {
                server.start()
            } catch (ignored: IOException) {
            }

            if (server.isAlive) {
                isServerStarted = true
            }
        }
    }

    private fun stopServer() {
        if (server.isAlive) {
            server.stop()
            isServerStarted = false
        }
    }

    private fun getR2Directory(): String {
        var rootPath = applicationContext.getExternalFilesDir(null)?.path
        rootPath = "$rootPath/books/"
        val dir = File(rootPath)
        if (!dir.exists())
            dir.mkdirs()

        return rootPath
    }

    private fun getR2DirectoryExt(): String {
        var rootPath = applicationContext.getExternalFilesDir(null)?.path
        rootPath = "$rootPath/"

        return rootPath
    }

}
