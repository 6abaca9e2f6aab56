package com.cytaria.accounting.easy.util

import android.content.Context
import android.net.ConnectivityManager
import com.cytaria.accounting.easy.app.JDApplication

/**
 * 当前是否有可用的网络连接
 */
@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    val manager = JDApplication.CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // False when there is no active network. True means connected, not that a server is reachable.
    return manager.activeNetworkInfo?.isConnected == true
}
