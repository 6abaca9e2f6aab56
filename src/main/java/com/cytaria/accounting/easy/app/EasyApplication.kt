/*
 * Sets up app-wide state at process start. onCreate first stores the application context in the
 * companion property. It then stops unless the process name read from /proc/self/cmdline equals
 * PROCESSNAME, so any other process skips the rest. In the matching process it starts Koin with
 * appModule and initializes MMKV. Only if PrivacyConsent.isAgreed() is true does it pre-initialize
 * and initialize UMConfigure with the channel from ChannelUtil and enable automatic page
 * collection. It then always calls FrontNotify.showNotification.
 */
package com.cytaria.accounting.easy.app

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.cytaria.accounting.easy.util.AgreementStore as PrivacyConsent
import com.cytaria.accounting.easy.service.FrontNotify
import com.cytaria.accounting.easy.util.ChannelUtil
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

class EasyApplication : Application() {
    companion object{
        /**
         * Set in onCreate before the process check, so it is filled in every process; reading it
         * earlier throws IllegalStateException from Delegates.notNull.
         */
        var CONTEXT: Context by Delegates.notNull()
    }
    val PROCESSNAME: String = "com.cytaria.accounting.easy"

    /**
     * Reads the first line of /proc/self/cmdline and trims every char up to space, which also
     * strips trailing NUL bytes; returns null if the read throws.
     */
    private fun getProcessName(context: Context): String? {
        var processName: String? = null
        try {
            val  line =
                BufferedReader(FileReader(File("/proc/self/cmdline")))
            processName = line.use { it.readLine() }.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return processName
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        CONTEXT = applicationContext

        // TextUtils.equals treats a null name as unequal, so a failed read also skips all setup
        // below.
        if (!TextUtils.equals(PROCESSNAME, getProcessName(this))) {
            return
        }
        startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@EasyApplication)
            modules(appModule)
        }
        MMKV.initialize(this)
        if(PrivacyConsent.isAgreed()){
            UMConfigure.preInit(
                this,
                "YOUR_UMENG_APPKEY",
                ChannelUtil.getChannel(this)
            )
            UMConfigure.init(
                this,
                "YOUR_UMENG_APPKEY",
                ChannelUtil.getChannel(this),
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
            )
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            UMConfigure.setProcessEvent(true)
        }
        FrontNotify.showNotification(this)

    }
}
