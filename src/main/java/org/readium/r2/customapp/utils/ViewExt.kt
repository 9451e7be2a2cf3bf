package org.readium.r2.customapp.utils

import android.os.SystemClock
import android.view.View

/** Sets a click listener that ignores a click coming less than [interval] ms after the last one it ran. */
fun View.singleClick(interval: Long = 1000L, action: (View) -> Unit) {
    var lastClick: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (lastClick?.let { now - it < interval } == true) return@setOnClickListener
        lastClick = now
        action(view)
    }
}
