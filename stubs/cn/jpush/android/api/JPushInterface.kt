// Stand-in for the JPush Android SDK (a push service, not served here): the called member only.
// It registers nothing, so no push arrives.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    @JvmStatic
    fun init(context: Context) {
        Log.i("JPushInterface", "push service not available in this build")
    }
}
