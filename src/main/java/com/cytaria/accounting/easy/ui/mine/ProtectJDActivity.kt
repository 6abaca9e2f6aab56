package com.cytaria.accounting.easy.ui.mine

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.DeviceUtils
import com.cytaria.accounting.easy.util.AppRomutils as JDAppRomutils
import com.cytaria.accounting.easy.util.LockUtil as JDLockUtil
import com.cytaria.accounting.easy.util.NotificationsUtils as JDNotificationsUtils
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.SpanUtils as JDSpanUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import kotlinx.android.synthetic.main.activity_protect_rdn.*

class ProtectJDActivity : BaseJDActivity() {
    private var manufacturer: String? = null
    private var notificationEnabled = false
    private var notificationChannelEnabled = false
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    private val REQUEST_CODE_SET_WALLPAPER = 3
    val RESULT_ACTION_USAGE_ACCESS_SETTINGS:Int = 4

    private fun getFloat() {
        if (JDAppRomutils.checkFloatPermission(this)) {
            // A fixed row is disabled so it can no longer be tapped. isSelected drives the label's
            // selected styling.
            tv_xfc.text = "已修复"
            pro_xfc.isEnabled = false
            tv_xfc.isSelected = true
        } else {
            tv_xfc!!.text = "去修复"
            pro_xfc.isEnabled = true
            tv_xfc.isSelected = false
        }
    }

    private fun getMiSp() {
        if (JDAppRomutils.canShowLockView(this)) {
            tv_sp.text = "已开启"
            pro_sp.isEnabled = false
            tv_sp.isSelected = true
        } else {
            tv_sp.text = "去开启"
            pro_sp.isEnabled = true
            tv_sp.isSelected = false
        }
    }

    private fun getMiStatu() {
        if (JDAppRomutils.canBackgroundStart(this)) {
            tv_ht.text = "已开启"
            pro_nitifa.isEnabled = false
            tv_ht.isSelected = true
        } else {
            tv_ht.text = "去开启"
            pro_nitifa.isEnabled = true
            tv_ht.isSelected = false
        }
    }


    private fun getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Both flags come from the last getStatu call. If both are already true, tapping does
            // nothing.
            if (!notificationEnabled || !notificationChannelEnabled) {
                val intent = Intent()
                //android 8.0引导
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)

                // The guide dialog is posted 500 ms after the settings screen is launched so it
                // opens on top of the system page rather than being covered by it. The same delay
                // is used for every repair item.
                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        val intent = Intent(this@ProtectJDActivity, UsageDialogActivity::class.java)
                        this@ProtectJDActivity.startActivity(intent)
                    }
                }, 500)
            }
        } else {
            //其它低版本引导
            if (!notificationEnabled) {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                // Below Android 8.0 the settings screen is addressed with the plain "app_package"
                // and "app_uid" extras instead of Settings.EXTRA_APP_PACKAGE.
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)

                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        val intent = Intent(this@ProtectJDActivity, UsageDialogActivity::class.java)
                        this@ProtectJDActivity.startActivity(intent)
                    }
                }, 500)
            }

        }
    }

    private fun getStatu() {

        notificationEnabled = JDNotificationsUtils.areNotificationsEnabled(this)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8.0 and above the row only counts as repaired when both app-level
            // notifications and the "Notifa" channel are enabled. getNotification reads both flags
            // set here, so this must run before a tap on the notification row.
            notificationChannelEnabled = JDNotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                tv_safe_nit.text = "已修复"
                pro_safe_notifa.isEnabled = false
                tv_safe_nit.isSelected = true
            } else {
                tv_safe_nit.text = "去修复"
                pro_safe_notifa.isEnabled = true
                tv_safe_nit.isSelected = false
            }
        } else {
            try {
                if (notificationEnabled) {
                    //已开启通知栏
                    tv_safe_nit.text = "已修复"
                    pro_safe_notifa.isEnabled = false
                    tv_safe_nit.isSelected = true

                } else {
                    //去开启通知栏
                    tv_safe_nit.text = "去修复"
                    pro_safe_notifa.isEnabled = true
                    tv_safe_nit.isSelected = false

                }
            } catch (e: Exception) {
            }
        }


    }

    private fun getUsage() {
        // The row counts as enabled only when both JDLockUtil checks pass. Otherwise it stays
        // tappable.
        if (JDLockUtil.isNoOption(this) && JDLockUtil.isStatAccessPermissionSet(this)) {
            findViewById<TextView>(R.id.tv_bat_usage).text = "已开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = true
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = false
        } else {
            findViewById<TextView>(R.id.tv_bat_usage).text = "去开启"
            findViewById<TextView>(R.id.tv_bat_usage).isSelected = false
            findViewById<LinearLayout>(R.id.pro_usage).isEnabled = true
        }

    }

    private fun getVivo() {
        // The vivo status is read twice. If it returns neither 1 nor 0, the row is left as it was.
        if (JDAppRomutils.getFloatPermissionStatus(this) == 1) {
            tv_xfc.text = "去修复"
            pro_xfc.isEnabled = true
            tv_xfc.isSelected = false
        } else if (JDAppRomutils.getFloatPermissionStatus(this) == 0) {
            tv_xfc.text = "已修复"
            pro_xfc.isEnabled = false
            tv_xfc.isSelected = true
        }
    }

    private fun getVivoHt() {
        // Only a status of 1 means not granted. Any other value, including unexpected ones, shows
        // the row as enabled.
        if (JDAppRomutils.getvivoBgStartActivityPermissionStatus(this) == 1) {
            tv_ht.text = "去开启"
            pro_nitifa.isEnabled = true
            tv_ht.isSelected = false
        } else {
            tv_ht.text = "已开启"
            pro_nitifa.isEnabled = false
            tv_ht.isSelected = true
        }
    }

    private fun getVivoSp() {
        // Same rule as getVivoHt: only 1 means the permission is off.
        if (JDAppRomutils.getVivoLockStatus(this) == 1) {
            tv_sp.text = "去开启"
            pro_sp.isEnabled = true
            tv_sp.isSelected = false
        } else {
            tv_sp.text = "已开启"
            pro_sp.isEnabled = false
            tv_sp.isSelected = true
        }
    }

    private fun getbz() {
        if (JDAppRomutils.isBzEnabled(this)) {
            tv_bz.text = "已开启"
            pro_bz.isEnabled = false
            tv_bz.isSelected = true
        } else {
            tv_bz.text = "去开启"
            pro_bz.isEnabled = true
            tv_bz.isSelected = false
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_protect_rdn


    override fun initData() {
        iv_pro_back.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        pro_safe_notifa.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                getNotification()
            }
        })

        pro_xfc.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if ("vivo" == manufacturer) {
                    JDAppRomutils.goVivoMainager(this@ProtectJDActivity)
                    // On models whose name contains "vivo Y55", the guide dialog is skipped after
                    // opening the vivo manager. The same check is repeated in the pro_nitifa and
                    // pro_sp handlers.
                    if (Build.MODEL.contains("vivo Y55")) {
                        return
                    }
                } else {
                    JDAppRomutils.requestFloatPermission(this@ProtectJDActivity)
                }

                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        val intent = Intent(this@ProtectJDActivity, UsageDialogActivity::class.java)
                        this@ProtectJDActivity.startActivity(intent)
                    }
                }, 500)
            }
        })

        pro_nitifa.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {

                // Only Xiaomi and vivo get a manager page here. For any other manufacturer only
                // the guide dialog is posted, but onResume hides this row for them.
                if ("Xiaomi" == manufacturer) {
                    JDAppRomutils.goMiMainager(this@ProtectJDActivity)
                }
                if ("vivo" == manufacturer) {
                    JDAppRomutils.goVivoMainager(this@ProtectJDActivity)
                    if (Build.MODEL.contains("vivo Y55")) {
                        return
                    }
                }

                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        val intent = Intent(this@ProtectJDActivity, UsageDialogActivity::class.java)
                        this@ProtectJDActivity.startActivity(intent)
                    }
                }, 500)
            }
        })

        pro_sp.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                if ("Xiaomi" == manufacturer) {
                    JDAppRomutils.goMiMainager(this@ProtectJDActivity)
                }
                if ("vivo" == manufacturer) {
                    JDAppRomutils.goVivoMainager(this@ProtectJDActivity)
                    if (Build.MODEL.contains("vivo Y55")) {
                        return
                    }
                }

                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        val intent = Intent(this@ProtectJDActivity, UsageDialogActivity::class.java)
                        this@ProtectJDActivity.startActivity(intent)
                    }
                }, 500)
            }
        })

        // Usage access goes through JDRxUtils.doubleClick instead of a plain listener, unlike the
        // other rows. Its result code is handled in onActivityResult to refresh the row.
        JDRxUtils.doubleClick(pro_usage, object: JDRxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                startActivityForResult(intent, RESULT_ACTION_USAGE_ACCESS_SETTINGS)
                mHandler.postDelayed(object : Runnable{
                    override fun run() {
                        val intent = Intent(this@ProtectJDActivity, UsageDialogActivity::class.java)
                        this@ProtectJDActivity.startActivity(intent)
                    }
                }, 500)
            }

        })

        pro_bz.setOnClickListener { requestIgnoreBatteryOptimizations() }
        getUsage()
    }

    override fun initView(savedInstanceState: Bundle?) {
        manufacturer = DeviceUtils.getManufacturer()

        // The hint is built from three spans so only "20%" gets the red highlight color.
        JDSpanUtils.with(findViewById<TextView>(R.id.tv_xf_hint))
            .append("修复后预计提升")
            .setForegroundColor(resources.getColor(R.color.color_34))
            .append("20%")
            .setForegroundColor(
                Color.parseColor("#F4422E")
            )
            .append("不卡慢").setForegroundColor(resources.getColor(R.color.color_34))
            .create()

        // Pads the top bar by the status bar height so it is not drawn under it.
        JDStatusBarUtil.setPaddingSmart(this, rl_pro_top)

    }

    // Results for REQUEST_BACKRUN and REQUEST_CODE_SET_WALLPAPER are accepted but cause no
    // refresh. Any exception while refreshing is swallowed so returning from settings cannot crash
    // the screen.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                REQUEST_NOTIFA -> getStatu()
                REQUEST_BACKRUN -> {
                }
                REQUEST_CODE_SET_WALLPAPER -> {
                }
                RESULT_ACTION_USAGE_ACCESS_SETTINGS -> {
                    getUsage()
                }
            }
        } catch (e: Exception) {
        }

    }

    // Declared after initData's click listeners but initialized with the instance, before any
    // method runs, so the posted runnables always have a live handler. onDestroy clears every
    // pending callback so the delayed guide screen never opens over a finished activity.
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()

        //判断是否是小米和vivo手机 如果是，再判断下悬浮窗和后台弹出界面状态

        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            // The count shown matches the visible rows: 6 when the lock-screen and
            // background-start rows are shown, 4 when both are hidden.
            tv_num.text = "6"
            pro_sp.visibility = View.VISIBLE
            pro_nitifa.visibility = View.VISIBLE
        } else if ("OPPO" == manufacturer) {
            tv_num.text = "4"
            pro_nitifa.visibility = View.GONE
            pro_sp.visibility = View.GONE
        } else {
            tv_num.text = "4"
            pro_sp.visibility = View.GONE
            pro_nitifa.visibility = View.GONE
        }

        // onResume re-checks every status so rows reflect permissions granted while the user was
        // in system settings, including ones without a result callback.
        getStatu()

        // vivo uses its own float status query. Every other manufacturer uses the generic check.
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        if ("Xiaomi" == manufacturer) {
            getMiStatu()
            getMiSp()
        }

        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }

        getbz()
    }

    fun requestIgnoreBatteryOptimizations() {
        try {
            // The result comes back as REQUEST_BACKRUN, which triggers no refresh. A failure to
            // start the settings screen is only logged.
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:$packageName")
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
