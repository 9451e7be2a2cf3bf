/*
 * Android service that turns a start intent into a one-time WorkManager job for
 * DownloadBookNewVersionWorker. It copies the bookId and notificationId extras into the job's
 * input data, then stops itself.
 */
package com.obdelia.reader.services.forWorkRequest

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obdelia.reader.services.DownloadBookNewVersionWorker
import timber.log.Timber

class RunDownloadBookNewVersionWorkerService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("Service onStartCommand")

        // A null intent enqueues nothing, and a missing extra is passed on as 0.
        intent?.let {
            Timber.i( "bookId to pass: ${intent.getLongExtra("bookId", 0)}" )
            Timber.i( "notificationId to pass: ${intent.getIntExtra("notificationId", 0)}" )

            val builder = Data.Builder()
            builder.putLong("bookId", intent.getLongExtra("bookId", 0))
            builder.putInt("notificationId", intent.getIntExtra("notificationId", 0))
            val data = builder.build()

            val myWorkRequest = OneTimeWorkRequest.Builder(DownloadBookNewVersionWorker::class.java)
                .setInputData(data)
                .build()
            val workManager = WorkManager.getInstance(applicationContext)
            workManager.enqueue(myWorkRequest)
        }
        // Nothing more to do once the work is enqueued.
        stopSelf(startId)

        // Because the job is already queued, the system does not recreate this service if it is
        // killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        Timber.i("Service onBind")
        return null
    }
}
