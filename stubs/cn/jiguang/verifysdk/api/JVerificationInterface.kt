// Stand-in for the JVerification SDK (carrier one-click sign-in, not served here): the called
// members only. One-click sign-in is never available, so the app signs in by SMS code.
package cn.jiguang.verifysdk.api

import android.content.Context

fun interface RequestCallback<T> {
    fun onResult(code: Int, result: T?)
}

object JVerificationInterface {
    /** The SDK's code for "initialisation failed". */
    private const val CODE_INIT_FAILED = 8004

    /**
     * This always fails here, while the real SDK can succeed.
     */
    @JvmStatic
    fun init(context: Context, timeout: Int, callback: RequestCallback<String>) =
        callback.onResult(CODE_INIT_FAILED, "one-click sign-in is not available")

    @JvmStatic
    fun dismissLoginAuthActivity(needCloseAnim: Boolean, callback: RequestCallback<String>) =
        callback.onResult(CODE_INIT_FAILED, "no sign-in page is showing")
}
