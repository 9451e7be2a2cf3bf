package com.obdelia.reader

import android.app.Application
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.WorkManagerTestInitHelper
import com.obdelia.reader.session.Session
import com.obdelia.reader.stubs.StandInServer
import com.obdelia.reader.ws.retrofit.WS
import kotlinx.coroutines.runBlocking
import org.readium.r2.customapp.db.BookDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

/**
 * What the job tests share: the backend stand-in (start it in @BeforeClass, stop it in @AfterClass),
 * a fresh app state per test (WorkManager on a real background executor, as the system starts it),
 * a signed-in user, and running the main looper while background work goes on.
 */
object TestApp {

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Call in @Before: forgets the singletons of the previous test's application. */
    fun freshState() {
        Session.session = null
        StandInServer.emptyBodyFor = null
        BookDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build())
    }

    fun startBackend() = StandInServer.start()

    fun stopBackend() = StandInServer.stop()

    /** Logs in through the backend as LoginActivity does and keeps the session. */
    fun signIn(username: String = "alice", password: String = "wonderland"): Session {
        val user = runBlocking { WS.create(app).loginUser(username, password) }.body()!!.user
        return Session.getInstance(app).apply {
            setSession(user.userId, user.username, user.userEmail, user.userBirthday, user.userKey)
        }
    }

    /** Runs the main looper until the condition holds, failing after [seconds]. */
    fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
