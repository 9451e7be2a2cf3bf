/*
 * Offers a settings screen that wipes all of the app's user data after two confirmation dialogs.
 * onCreate sets up the toolbar, then closes the screen at once unless Session reports an existing
 * session; only after that check is the delete button wired. A tap leads through
 * confirmRequestDelete to showShutDownMessage, and only the positive button of the second dialog
 * reaches doDelete, which asks ActivityManager to clear the data.
 */
package com.obdelia.reader.activity.settings

import android.app.ActivityManager
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obdelia.reader.R
import com.obdelia.reader.session.Session
import timber.log.Timber

class DeleteAppDataActivity: AppCompatActivity() {

    private lateinit var session: Session

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_app_data)
        setUpToolbar()

        session = Session.getInstance(this)
        // check the session in place
        if (!session.doesSessionExist()) {
            // Without a session the activity finishes before setForm runs, so the delete button
            // never gets a listener.
            finish()
            return
        }

        setForm()
    }

    private fun setUpToolbar () {
        setSupportActionBar(findViewById(R.id.app_bar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Every menu item closes the screen, not only the Up arrow.
     */
    override fun onOptionsItemSelected (item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun setForm () {

        findViewById<Button>(R.id.button_delete).setOnClickListener {
            confirmRequestDelete()
        }
    }

    /**
     * Cancel in either of the two dialogs ends the flow with nothing deleted.
     */
    private fun confirmRequestDelete () {
        Timber.d("confirmRequestDelete")
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.settings_delete_app_data_title))
            .setMessage(getString(R.string.settings_delete_app_data_confirm))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.delete)) { dialog, _ ->
                showShutDownMessage()
                dialog.dismiss()
            }
            .show()
    }

    private fun showShutDownMessage()  {
        Timber.d("showShutDownMessage")
        MaterialAlertDialogBuilder(this)
            .setTitle(getString(R.string.settings_delete_app_data_title))
            .setMessage(getString(R.string.settings_delete_app_data_continue))
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .setPositiveButton(getString(R.string.continue_txt)) { dialog, _ ->
                doDelete()
                dialog.dismiss()
            }
            .show()
    }

    private fun doDelete () {
        Timber.d("doDelete")
        try {
            val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // clearApplicationUserData wipes the app's files, databases and preferences; its
            // boolean result is not read, and only a thrown exception takes the early return.
            activityManager.clearApplicationUserData()
        } catch (exception: Exception) {
            exception.printStackTrace()
            return
        }

        Timber.d("delete end")
    }

}
