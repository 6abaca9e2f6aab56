/*
 * Sets up process-wide state when the application starts. onCreate first publishes the application
 * context through the companion CONTEXT, which throws if read before that. On Android P and later
 * it gives WebView a per-process data directory, and it returns early in any process whose name
 * differs from PROCESSNAME. In the main process it starts Koin, initializes MMKV, stores the
 * channel and registers itself for activity callbacks. Analytics, push and verification SDKs start
 * only when AgreementStore reports agreement. Resumed activities whose class names contain one of
 * four package prefixes are passed to ActivityUtil.
 */
package com.cytaria.accounting.easy.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import androidx.multidex.MultiDex
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.RequestCallback
import cn.jpush.android.api.JPushInterface
import com.cytaria.accounting.easy.service.FrontNotify as JDFrontNotify
import com.cytaria.accounting.easy.util.ActivityUtil
import com.cytaria.accounting.easy.util.AgreementStore
import com.cytaria.accounting.easy.util.ChannelUtil as JDChannelUtil
import com.cytaria.accounting.easy.util.MmkvUtil as JDMmkvUtil
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class JDApplication : Application(), Application.ActivityLifecycleCallbacks {
    val PROCESSNAME = "com.cytaria.accounting.easy"

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }
    private fun setDstActivityStk(activity: Activity) {
        if(!activity.javaClass.name.contains("com.kwad.sdk")) {
            if (!activity.javaClass.name.contains("com.qq.e")) {
                if (!activity.javaClass.name.contains("com.bytedance.sdk")) {
                    if (!activity.javaClass.name.contains("com.baidu.mobads")) {
                    }
                }
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {

    }

    /**
     * Every resumed activity's class name is logged, but only names containing one of the four
     * prefixes are appended to ActivityUtil.
     */
    override fun onActivityResumed(activity: Activity) {
        setDstActivityStk(activity)
        val dest = activity.javaClass.name
        Log.d("NameAAA",dest)
        if (dest.contains("com.kwad.sdk")||dest.contains("com.qq.e")||dest.contains("com.baidu.mobads")||dest.contains("com.bytedance.sdk")){
            ActivityUtil.getInstance().appendActivity(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    companion object {
        var CONTEXT: Context by Delegates.notNull()
    }

    /**
     * Returns the trimmed first line of /proc/self/cmdline, or null on any exception.
     */
    private fun getProcessName(context: Context): String? {
        return try {
            val clzz = BufferedReader(FileReader(File("/proc/self/cmdline")))
            // An empty file makes readLine return null, which fails the non-null CharSequence
            // assignment and lands in the catch, so the method returns null.
            val cmdline: CharSequence = clzz.use { it.readLine() }
            // 去掉首尾的空白和控制字符
            var startindex = 0
            var endindex = cmdline.length - 1
            var findspace = false
            while (startindex <= endindex) {
                if (cmdline[if (!findspace) startindex else endindex].toInt() <= 32.toChar()
                        .toInt()
                ) {
                    if (findspace) endindex-- else startindex++
                } else {
                    if (findspace) break
                    findspace = true
                }
            }
            cmdline.subSequence(startindex, endindex + 1).toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so classes in secondary dex files can load before
        // onCreate runs.
        MultiDex.install(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before anything else, because other code reads CONTEXT, such as
        // JDBaseRetrofitClient.commonHeadParams.
        CONTEXT = applicationContext
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = getProcessName(this)
            if (packageName != processName) {
                // From Android P, WebView needs a distinct data directory suffix in each non-main
                // process that uses it, and the process name serves as that suffix.
                WebView.setDataDirectorySuffix(processName!!)
            }
        }
        // A null process name also counts as different, so that process skips all setup below.
        if (!TextUtils.equals(PROCESSNAME, getProcessName(this))) {
            return
        }
        /** koin  */
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@JDApplication)
            modules(appModule)
        }

        // MMKV is initialized before the channel is written through JDMmkvUtil on the next line.
        MMKV.initialize(this)

        JDMmkvUtil.set("dst_chl",JDChannelUtil.getChannel(this))
        JDFrontNotify.showNotification(this)
        //用于给Activity生命周期做监测等
        registerActivityLifecycleCallbacks(this)
        // If the agreement has not been accepted, none of the analytics, push or verification SDKs
        // start during this launch.
        if (AgreementStore.isAgreed()) {
            // preInit and init receive the same channel from JDChannelUtil.
            UMConfigure.preInit(
                this,
                "YOUR_UMENG_APPKEY",
                JDChannelUtil.getChannel(this)
            )
            UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                JDChannelUtil.getChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )
            /* 设置页面采集模式 */
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            /* 设置日志采集 */
            UMConfigure.setProcessEvent(true)
            //初始化jpush（极光推送）
            JPushInterface.init(this)
            //初始化jverification，参数2表示超时时间
            JVerificationInterface.init(this, 7000, object : RequestCallback<String> {
                // Only logs the result code and message; no other setup depends on it.
                override fun onResult(code: Int, result: String?) {
                    //初始化结果
                    Log.d(
                        "JVerificationInterface", "code = " + code + " msg = " + result
                    )
                }
            })
        }
        JDFrontNotify.showNotification(this)
    }
}
