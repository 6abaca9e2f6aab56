/*
 * Runs the splash screen: when the stored agreement flag is set it schedules the move to the main
 * screen, otherwise it shows the agreement dialog, which either records consent and starts the
 * analytics and push SDKs or closes the app. Agreement links are fetched in the background on
 * every launch and saved to key-value storage. Every path into the main screen goes through
 * next(), which posts one shared runnable on mHandler after a delay. An optional permission flow
 * asks for phone permission, then storage permission, and then calls next().
 */
package com.cytaria.accounting.easy.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent

import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jpush.android.api.JPushInterface

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.ui.MainActivityZs
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.ChannelUtil as JDChannelUtil
import com.cytaria.accounting.easy.util.MmkvUtil as JDMmkvUtil
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import io.reactivex.functions.Consumer
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import app.phone.dialog.PermissionDialog
import com.cytaria.accounting.easy.util.AgreementStore as AgreementPrefs

class SplashActivityZs : BaseJDActivity() {
    /**
     * Built during construction on the main thread, so its posted tasks run on the main looper;
     * onDestroy clears it.
     */
    private val mHandler = Handler()

    /**
     * One shared instance is posted by next(), and onDestroy removes it along with anything else
     * still pending.
     */
    private val mGoMainTask = object : java.lang.Runnable {
        override fun run() {
            toHome()
        }
    }

    //需要申请的所有权限
    val phonePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Shared by both permission steps and next(), so whichever dialog was shown last is the one
     * dismissed.
     */
    private var permissionDialog: PermissionDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Started before the consent check, so the links are fetched and saved whatever the user
        // then chooses.
        getAgreementList()

        // SDK setup happens only in onAgree, so on this already-agreed path initUM is never called
        // from here.
        if (AgreementPrefs.isAgreed()) {
            next()
        } else {
            JDAgreementDialog.showAgreementDialog(this, object : JDAgreementDialog.AgreementCallBack {
                override fun onAgree() {
                    // The flag is saved before the SDKs start, so later launches take the agreed
                    // path straight to next().
                    AgreementPrefs.setAgreed(true)
                    initUM()
                    next()
                }

                // Declining closes the splash screen without opening the main screen or starting
                // any SDK.
                override fun onDelay() {
                    this@SplashActivityZs.finish()
                }
            })
        }
    }

    private fun initUM() {
        // 初始化友盟
        val appkey = "YOUR_UMENG_APP_KEY"
        // 预初始化
        UMConfigure.preInit(this, appkey, JDChannelUtil.getChannel(this))
        // 初始化
        UMConfigure.init(this, appkey, JDChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)

        // 初始化极光SDK
        JPushInterface.init(this)
        JVerificationInterface.init(this, 7000, object : RequestCallback<String> {
            override fun onResult(code: Int, result: String?) {
                Log.d("JVerificationInterface", "code = $code msg = $result")
            }
        })
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The limit is 2*24*60*60*1000 = 172,800,000 ms, two days, which fits in an Int. The time
        // is saved before the requests, so the prompt waits two more days even if the user denies
        // it.
        if (Date().time - JDMmkvUtil.getLong("permission") > 2 * 24 * 60 * 60 * 1000) {
            JDMmkvUtil.set("permission", Date().time)
            // This flag makes the explanation dialog appear at most once. It is shown 500 ms later
            // but is dismissed as soon as the result arrives.
            if (!JDMmkvUtil.getBoolean("permissdialog_isShow")) {
                permissionDialog = PermissionDialog(this, "0")
                Handler(Looper.getMainLooper()).postDelayed({
                    permissionDialog?.show()
                }, 500)
                JDMmkvUtil.set("permissdialog_isShow", true)
            }
            val rxPermissions = RxPermissions(this)
            rxPermissions.requestEach(*phonePermissions)
                .subscribe(object : Consumer<Permission> {
                    override fun accept(t: Permission) {
                        // requestEach emits one result per permission. phonePermissions holds a
                        // single entry, so this runs once and then moves on to the storage request.
                        permissionDialog?.dismiss()
                        checkAndRequestStoragePermission()
                    }
                })
        } else {
            next()
        }
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestStoragePermission() {
        // This uses a separate flag from the phone step, so each explanation dialog can appear
        // once.
        if (!JDMmkvUtil.getBoolean("permissdialog_isShow1")) {
            permissionDialog = PermissionDialog(this, "1")
            Handler(Looper.getMainLooper()).postDelayed({
                permissionDialog?.show()
            }, 500)
            JDMmkvUtil.set("permissdialog_isShow1", true)
        }
        val rxPermissions = RxPermissions(this)
        rxPermissions.requestEach(*storagePermissions)
            .subscribe(object : Consumer<Permission> {
                // storagePermissions holds two permissions, so requestEach can emit twice here,
                // and each emission calls next().
                override fun accept(t: Permission) {
                    permissionDialog?.dismiss()
                    // Both branches call next(), so denying storage still leads to the main
                    // screen.
                    if (t.granted) {
                        next()
                    } else {
                        next()
                    }
                }
            })
    }

    private fun getAgreementList() {
        // This scope is not tied to the activity, so the request can finish after the splash is
        // gone. Any exception is dropped, and the previously saved links stay as they were.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val api = EasyRetrofitClientJD(1).service
                val result = api.getAgreementConfig()
                // Only code 200 with data is used. Null items and unlisted protocol types are
                // skipped, and each known type overwrites its own key.
                if (result.code == 200 && result.data != null) {
                    for (item in result.data) {
                        when (item?.protocolType) {
                            1 -> JDMmkvUtil.set("privacy_agreement", item.protocolUrl)
                            2 -> JDMmkvUtil.set("user_agreement", item.protocolUrl)
                            7 -> JDMmkvUtil.set("sdk_list_agreement", item.protocolUrl)
                            8 -> JDMmkvUtil.set("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    fun next() {
        permissionDialog?.dismiss()
        // postDelayed does not remove earlier posts, so each call queues one more run of
        // mGoMainTask after 4000 ms.
        mHandler.postDelayed(mGoMainTask, 4000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending post, so the main screen is not opened after the
        // splash is destroyed.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed so the user cannot leave the splash screen; all other keys get default
        // handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun toHome() {
        val intent = android.content.Intent(this, MainActivityZs::class.java)
        // CLEAR_TOP together with finish() keeps the splash screen out of the back stack, and the
        // "type" extra of 1 is passed to MainActivityZs.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("type", 1)
        startActivity(intent)
        finish()
    }
}
