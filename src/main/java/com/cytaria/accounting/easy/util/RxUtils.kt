package com.cytaria.accounting.easy.util

import android.os.SystemClock
import android.view.View

/**
 * 防重复点击：同一个控件 1 秒内的再次点击不处理
 */
object RxUtils {
    const val INTERVAL = 1000L

    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, onEvent: OnEvent) {
        // Each call keeps its own last-tap time. Calling it again on the same view replaces the
        // listener and resets the guard.
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            // last == 0 lets the first tap through however small the clock reads. Because of >=, a
            // tap exactly 1000 ms later is accepted.
            if (last == 0L || now - last >= INTERVAL) {
                last = now
                onEvent.onEventClick()
            }
        }
    }
}
