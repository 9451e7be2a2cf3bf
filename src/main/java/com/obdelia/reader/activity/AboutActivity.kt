/*
 * Shows the About screen with a back-enabled toolbar and two links, each opening the privacy or
 * the open-source-license screen on top of this one.
 */
package com.obdelia.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.obdelia.reader.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        setUpToolbar()

        findViewById<TextView>(R.id.textview_privacy).setOnClickListener {
            goToPrivacy()
        }

        findViewById<TextView>(R.id.textview_open_source_licenses).setOnClickListener {
            goToOpenSourceLicenses()
        }

    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        // The double bang relies on setSupportActionBar having just installed the layout's toolbar
        // as the action bar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Finishes for any menu item, which covers the Up arrow enabled in setUpToolbar, before
     * passing the item on to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun goToPrivacy() {
        val intent = Intent(this, PrivacyActivity::class.java)
        startActivity(intent)
    }

    private fun goToOpenSourceLicenses() {
        val intent = Intent(this, OpenSourceLicensesActivity::class.java)
        startActivity(intent)
    }
}
