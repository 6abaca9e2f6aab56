package com.cytaria.accounting.easy.util

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnUiThread(runnable: Runnable) {
        // On the main thread this runs before returning. From any other thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else mainHandler.post(runnable)
    }
}
