package com.cytaria.accounting.easy.util

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

object NotificationsUtils {
    fun areNotificationsEnabled(context: Context): Boolean = NotificationManagerCompat.from(context).areNotificationsEnabled()

    /** 通知渠道没有被关闭（渠道还没建立时算开启） */
    fun checkNotificationsChannelEnabled(context: Context, channelId: String): Boolean {
        // Before Android 8 there are no channels, so only the app-wide switch applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId) ?: return true
        // Only IMPORTANCE_NONE counts as off. Low importance still passes.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
