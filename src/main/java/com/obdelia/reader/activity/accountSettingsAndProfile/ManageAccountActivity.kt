/*
 * Shows the account management screen, with a back arrow in the toolbar and a row that opens
 * DeleteAccountActivity. It keeps no state and sets no result.
 */
package com.obdelia.reader.activity.accountSettingsAndProfile

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obdelia.reader.R

class ManageAccountActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_manage)

        setUpToolbar()

        findViewById<RelativeLayout>(R.id.view_delete_account).setOnClickListener(View.OnClickListener { goToDeleteAccount() })
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Every menu item, the up arrow included, simply closes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        finish()

        return super.onOptionsItemSelected(item)
    }

    /**
     * The started activity is not asked for a result, and this screen stays open beneath it.
     */
    private fun goToDeleteAccount() {
        val intent = Intent(this, DeleteAccountActivity::class.java)
        startActivity(intent)
    }

}
