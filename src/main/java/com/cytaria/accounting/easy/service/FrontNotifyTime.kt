/*
 * Posts the bookkeeping reminder notification. It gets the notification manager, registers a
 * low-importance channel on Android O and later, and builds against that channel. It then fills in
 * the reminder text, the icons and a tap intent that opens the main screen, and posts the
 * notification under a fixed id. The builder and manager live in object-wide lateinit fields that
 * each call overwrites, so they are only set once the first call has run.
 */
package com.cytaria.accounting.easy.service

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.cytaria.accounting.easy.ui.MainActivityZs as MainEasyActivity

import com.cytaria.accounting.easy.R

object FrontNotifyTime {
    lateinit var builder: NotificationCompat.Builder
    lateinit var notificationManager: NotificationManager
    @SuppressLint("RemoteViewLayout")
    @JvmStatic
    fun showNotification(application: Application) {
        notificationManager =
            application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, so older versions use the builder
        // constructor without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                "Notifa",
                application.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW
            )
            // Registering a channel whose id already exists does not create a second one, so
            // calling this on every reminder does not pile up channels.
            notificationManager.createNotificationChannel(notificationChannel)
            builder = NotificationCompat.Builder(application, "Notifa")
        } else {
            builder = NotificationCompat.Builder(application)
        }
        //进入app的意图
        val intent = Intent(application, MainEasyActivity::class.java)
        val md = PendingIntent.getActivity(application, 0x1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.apply {
            setContentTitle("时间到！！！！！")
            setContentText("记账时间到啦，赶快记一笔吧")
            setSmallIcon(R.mipmap.icon)
            setLargeIcon(BitmapFactory.decodeResource(application.resources, R.mipmap.icon))
            setWhen(System.currentTimeMillis())
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setAutoCancel(true)
            setContentIntent(md)
            // Reusing the same id replaces any reminder still showing instead of stacking a new
            // one.
            notificationManager.notify(0x14, build())
        }
    }
}
