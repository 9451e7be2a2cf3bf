// Stand-in for Google Play services' open-source licences screen (play-services-oss-licenses, which no
// registry here serves): lists the app's third-party libraries and their licences from the data file
// assets/open_source_licenses.txt (one "library|licence" a line).
package com.google.android.gms.oss.licenses

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class OssLicensesMenuActivity : AppCompatActivity() {

    companion object {
        private var activityTitle: String? = null

        @JvmStatic
        fun setActivityTitle(title: String) {
            activityTitle = title
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val libraries = assets.open("open_source_licenses.txt").bufferedReader().readLines()
            .filter { it.isNotBlank() }
            .map { it.substringBefore('|') + "\n" + it.substringAfter('|') }
        activityTitle?.let { title = it }
        val toolbar = Toolbar(this)
        val list = ListView(this).apply {
            id = android.R.id.list
            adapter = ArrayAdapter(this@OssLicensesMenuActivity, android.R.layout.simple_list_item_1, libraries)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(list)
        })
        setSupportActionBar(toolbar)
    }
}
