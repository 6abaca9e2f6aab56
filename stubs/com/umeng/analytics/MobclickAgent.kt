// Stand-in for Umeng's event analytics (see UMConfigure.kt): the called members only. Events are
// written to the log and sent nowhere.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    enum class PageMode { AUTO }

    /**
     * This does nothing here, whereas Umeng sets its page collection mode.
     */
    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", eventId)
    }
}
