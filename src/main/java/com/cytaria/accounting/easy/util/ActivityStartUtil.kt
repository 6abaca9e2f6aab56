package com.cytaria.accounting.easy.util

import android.app.Activity
import android.app.NotificationManager
import android.content.Context

/**
 * cancel removes only the notification that was posted with the same id, 0x14, and no tag.
 */
object ActivityStartUtil {
    /** 进入应用后收起记账提醒通知 */
    fun cancle(activity: Activity) =
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(0x14)
}
