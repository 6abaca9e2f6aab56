package com.cytaria.accounting.easy.util

import android.app.Activity
import android.os.Build
import android.view.View

/**
 * 页面内容延伸到透明状态栏下时，给标题栏让出状态栏的高度
 */
object StatusBarUtil {
    fun setPaddingSmart(activity: Activity, view: View) {
        // Reads the framework's status bar height. It is 0 when the dimen is not found.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        val params = view.layoutParams
        // Only a fixed height grows, for example 48 dp plus 24 dp becomes 72 dp. MATCH_PARENT and
        // WRAP_CONTENT are negative and left as they are.
        if (params != null && params.height > 0) {
            params.height += height
            view.layoutParams = params
        }
        // Each call adds the height again, so calling it twice on one view doubles the offset.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** 状态栏使用深色图标和文字 */
    @Suppress("DEPRECATION")
    fun darkMode(activity: Activity, dark: Boolean = true) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decor = activity.window.decorView
        val flags = decor.systemUiVisibility
        // Only the light-status-bar bit changes. All other flags are kept.
        decor.systemUiVisibility = if (dark) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
