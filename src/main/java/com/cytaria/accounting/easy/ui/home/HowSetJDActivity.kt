/*
 * Shows whether the app's notifications are on and, if they are not, opens the system's
 * notification settings for the app. From Android O, notifications count as on only when both the
 * app-level switch and the "Notifa" channel are enabled; before O, only the app-level switch
 * counts. initView sets the tv_go label and its enabled state, and onResume runs getStatu so the
 * label is rechecked after the user returns from settings. Tapping tv_go runs getNotification,
 * which repeats the same check and opens settings only when it fails.
 */
package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
import android.provider.Settings.EXTRA_APP_PACKAGE
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.NotificationsUtils as JDNotificationsUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil

/**
 * 功能：如何开启通知
 */
class HowSetJDActivity : BaseJDActivity() {
    /**
     * These hold the result of the last check, and every method rereads them before using them.
     */
    private var notificationEnabled = false
    private var notificationChannelEnabled = false
    /**
     * This request code is passed to startActivityForResult. The screen's status is refreshed
     * through onResume once the settings screen closes.
     */
    private val REQUEST_NOTIFA = 0x01
    override fun setLayoutId(): Int {
        return R.layout.activity_how_set
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            getNotification()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If the channel is disabled, the button still reads 去开启 even when app-level
            // notifications are on.
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_go).text = "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tv_go).text = "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }
        } else {
            if (notificationEnabled) {
                findViewById<TextView>(R.id.tv_go).text = "已开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = false
            } else {
                findViewById<TextView>(R.id.tv_go).text = "去开启"
                findViewById<TextView>(R.id.tv_go).isEnabled = true
            }
        }
    }

    /**
     * onResume also runs right after initView on the first start, so the check is done twice then.
     */
    override fun onResume() {
        super.onResume()
        getStatu()
    }

    /**
     *功能：刷新通知开启状态的显示
     */
    private fun getStatu() {
        // The label is refreshed here, and the button is enabled only while it asks to turn them on.
        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_go).text = "已开启"
            } else {
                findViewById<TextView>(R.id.tv_go).text = "去开启"
            }
        } else {
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_go).text = "已开启"
                } else {
                    findViewById<TextView>(R.id.tv_go).text = "去开启"
                }
            } catch (e: Exception) {
            }
        }
        // This compares against the literal label text, so changing either label string above
        // changes whether the button can be tapped.
        findViewById<TextView>(R.id.tv_go).isEnabled = findViewById<TextView>(R.id.tv_go).text == "去开启"
    }

    /**
     * 功能：通知未开启时跳转到系统的应用通知设置页
     */
    private fun getNotification() {
        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            // When notifications are already on, the click does nothing; the button is normally
            // disabled in that state anyway.
            if (notificationEnabled && notificationChannelEnabled) {
                //已开启
            } else {
                val localIntent = Intent()
                localIntent.action = ACTION_APP_NOTIFICATION_SETTINGS
                // From Android O, the package is passed under EXTRA_APP_PACKAGE.
                localIntent.putExtra(EXTRA_APP_PACKAGE, packageName)
                startActivityForResult(localIntent, REQUEST_NOTIFA)
            }
        } else if (notificationEnabled) {
            //已开启
        } else {
            // 跳转到应用通知设置页，去打开App通知权限
            val localIntent = Intent()
            localIntent.action = ACTION_APP_NOTIFICATION_SETTINGS
            // Before Android O, the package name and the app's uid go under plain string keys
            // instead.
            localIntent.putExtra("app_package", packageName)
            localIntent.putExtra("app_uid", applicationInfo.uid)
            startActivityForResult(localIntent, REQUEST_NOTIFA)
        }
    }
}
