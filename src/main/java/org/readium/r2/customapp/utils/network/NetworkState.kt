package org.readium.r2.customapp.utils.network

import android.content.Context
import android.net.ConnectivityManager

object NetworkState {

    /** True when the active network is connected; false without a context. */
    @Suppress("DEPRECATION")
    fun isConnectionAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
