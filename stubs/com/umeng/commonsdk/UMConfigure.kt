// Stand-in for Umeng's analytics SDK set-up (the served SDK's classes fail bytecode verification
// under Robolectric): the called members only. It collects and sends nothing; it only remembers
// that it was initialised.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @JvmStatic
    var isInit = false
        private set

    @JvmStatic
    fun preInit(context: Context, appkey: String, channel: String) {
        Log.i("UMConfigure", "preInit $channel")
    }

    @JvmStatic
    fun init(context: Context, appkey: String, channel: String, deviceType: Int, pushSecret: String) {
        isInit = true
    }

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {
    }
}
