/*
 * Shows a screen with a back-enabled toolbar and a link that opens the Google Play services
 * open-source licenses list under a custom title.
 */
package com.obdelia.reader.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.obdelia.reader.R

class OpenSourceLicensesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_source_licenses)

        setUpToolbar()

        findViewById<TextView>(R.id.textview_open_source_licenses).setOnClickListener {
            goToOpenSourceLicenses()
        }
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.app_bar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * Any menu item, including the toolbar Up arrow, simply finishes this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    private fun goToOpenSourceLicenses() {
        // The title is set statically on the licenses activity before starting it, so it applies
        // to the screen this intent opens.
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.open_source_licenses_list))
        val intent = Intent(this, OssLicensesMenuActivity::class.java)
        startActivity(intent)
    }
}
