package com.cytaria.accounting.easy.service

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cytaria.accounting.easy.R

/**
 * 常驻通知栏：应用启动后显示，点击打开应用记一笔
 */
object FrontNotify {
    private const val ID = 0x13

    @JvmStatic
    fun showNotification(application: Application) {
        val manager = application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O onward. The builder's channel id below must match
        // "Notifa".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel("Notifa", application.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
        // With FLAG_UPDATE_CURRENT and a fixed request code, repeated calls reuse one
        // PendingIntent that carries the latest intent.
        val pending = PendingIntent.getActivity(application, 0x2, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(application, "Notifa")
            .setContentTitle(application.getString(R.string.app_name))
            .setContentText("点击打开，随手记一笔")
            .setSmallIcon(R.mipmap.icon)
            .setOngoing(true)
            .setContentIntent(pending)
            .build()
        // The constant ID makes repeated calls replace the existing notification instead of adding
        // another one.
        manager.notify(ID, notification)
    }
}
