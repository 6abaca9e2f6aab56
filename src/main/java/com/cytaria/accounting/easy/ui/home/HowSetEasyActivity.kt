/*
 * Shows whether the app may post notifications and sends the user to the system notification
 * settings when it may not. On Android 8.0 and above, "on" requires both app-level notifications
 * and the "Notifa" channel to be enabled. Below 8.0, only the app-level flag counts. initView sets
 * the button's label and enabled state, and initData wires the back and button clicks. onResume
 * re-checks the status each time the screen returns, so changes made in settings show up here.
 */
package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.NotificationsUtils
import com.cytaria.accounting.easy.util.StatusBarUtil

class HowSetEasyActivity : BaseEasyActivity() {

    /**
     * This is re-read at the start of initView, getNotification and getStatu, so it only holds the
     * latest check.
     */
    var notificationEnabled = false
    /**
     * It is only assigned and read on Android 8.0 and above, and it stays false on older versions.
     */
    var notificationChannelEnabled = false
    /**
     * Request code passed to startActivityForResult when opening the settings screen.
     */
    val REQUEST_NOTIFA = 1
    override fun setLayoutId(): Int {
        return 2131427367
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_go).text = "已开启"
                // Disabling the button when everything is already on keeps the user from reopening
                // settings.
                findViewById<TextView>(R.id.tv_go).setEnabled(false)
            } else {
                //未打开
                findViewById<TextView>(R.id.tv_go).text = "去开启"
                findViewById<TextView>(R.id.tv_go).setEnabled(true)
            }
        } else {
            if (notificationEnabled) {
                findViewById<TextView>(R.id.tv_go).text = "已开启"
                findViewById<TextView>(R.id.tv_go).setEnabled(false)
            } else {
                //未打开
                findViewById<TextView>(R.id.tv_go).text = "去开启"
                findViewById<TextView>(R.id.tv_go).setEnabled(true)
            }
        }
    }

    override fun initData() {
        // The back icon simply closes this screen.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_go).setOnClickListener { getNotification() }
    }


    /**
     * Opens the system settings only when the status is off. When it is already on, the empty
     * branches make the click do nothing.
     */
    private fun getNotification() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        //Android 8.0及以上版本进行通道状态判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
            } else {
                val localIntent = Intent()
                localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // On 8.0 and above, the settings screen identifies the app through the package
                // extra.
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                // Nothing is updated here; onResume runs getStatu when the user comes back from
                // settings.
                startActivityForResult(localIntent, REQUEST_NOTIFA)
                return
            }
        } else {
            //Android8.0以下进行App通知状态判断
            if (notificationEnabled) {
            } else {
                val localIntent = Intent()
                localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // Below 8.0, the settings screen is given both app_package and app_uid extras.
                localIntent.putExtra("app_package", packageName)
                localIntent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(localIntent, REQUEST_NOTIFA)
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs after initView on the first display too, so the status is checked twice at
        // startup.
        getStatu()
    }

    /**
     * Runs the same checks as initView, but sets the enabled state once at the end from the label
     * instead of in each branch.
     */
    private fun getStatu() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        //Android 8.0及以上版本进行通道状态判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_go).text = "已开启"
            } else {
                //未打开
                findViewById<TextView>(R.id.tv_go).text = "去开启"
            }
        } else {
            try {
                //Android8.0以下进行App通知状态判断
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_go).text = "已开启"
                } else {
                    //未打开
                    findViewById<TextView>(R.id.tv_go).text = "去开启"
                }
            } catch (e: Exception) {

            }
        }
        // The button is enabled only while the label reads 去开启. For example, once notifications
        // are turned on in settings, the label becomes 已开启 and the button is disabled.
        findViewById<TextView>(R.id.tv_go).isEnabled = findViewById<TextView>(R.id.tv_go).text == "去开启"
    }

}
