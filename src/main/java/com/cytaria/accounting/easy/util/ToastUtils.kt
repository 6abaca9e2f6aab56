package com.cytaria.accounting.easy.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.cytaria.accounting.easy.app.JDApplication
import com.cytaria.accounting.easy.ui.login.LoginPhoneEasyActivity

/**
 * 提示与登录状态：提示可在任意线程调用（切回主线程显示）；已登录指本地存有登录手机号；
 * 服务端以 501 表示登录失效，失效或未登录时打开手机号登录页
 */
object ToastUtils {
    /** 服务端“请先登录”的返回码 */
    const val CODE_LOGIN_EXPIRED = 501

    /**
     * The last toast shown, kept for cancel. It is written only on the main thread.
     */
    private var toast: Toast? = null

    fun show(message: String?) = showToast(message, Toast.LENGTH_SHORT)

    fun showToast(message: String?) = showToast(message, Toast.LENGTH_SHORT)

    fun showShort(message: String?) = showToast(message, Toast.LENGTH_SHORT)

    fun Toast(message: String?) = showToast(message, Toast.LENGTH_SHORT)

    fun showLong(message: String?) = showToast(message, Toast.LENGTH_LONG)

    fun showLogoutSuccess() = showToast("退出登录成功", Toast.LENGTH_SHORT)

    private fun showToast(message: String?, duration: Int) = ThreadUtils.runOnUiThread {
        // Uses the application context so the toast outlives the activity. Each call replaces the
        // reference, so cancel hides only the latest toast.
        toast = Toast.makeText(JDApplication.CONTEXT, message, duration).apply { show() }
    }

    fun cancel() = ThreadUtils.runOnUiThread { toast?.cancel() }

    /**
     * Logged in means only that a non-empty phone is stored in MMKV. No token is checked.
     */
    fun isLogin(): Boolean = MmkvUtil.getString("phone").isNotEmpty()

    fun isLoggedInFlag(): Boolean = isLogin()

    /**
     * Only the code decides. message is ignored, and every alias below reduces to this check.
     */
    fun isLoginExpired(code: Int, message: String?): Boolean = code == CODE_LOGIN_EXPIRED

    fun isTokenInvalid(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    fun isTokenExpired(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    fun isNeedLogin(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    fun needLogin(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    fun handleCode(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    fun handleApiError(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    /** 打开登录页；fromTag 随登录成功的事件发回 */
    fun toLogin(context: Context, fromTag: Int = 1) = ThreadUtils.runOnUiThread {
        val intent = Intent(context, LoginPhoneEasyActivity::class.java).putExtra("fromTag", fromTag)
        // A non-Activity context needs NEW_TASK, or startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun Context.toLogin() = toLogin(this)

    fun goLogin(activity: Activity) = toLogin(activity)

    fun gotoLogin(activity: Activity) = toLogin(activity)

    fun goToLogin(activity: Activity) = toLogin(activity)

    fun GoToLogin(activity: Activity) = toLogin(activity)

    fun jumpToLogin(activity: Activity) = toLogin(activity)

    fun relogin(activity: Activity) = toLogin(activity)

    /**
     * Opens the login page only. It clears no stored data.
     */
    fun logout(activity: Activity) = toLogin(activity)

    fun handleLoginExpired(activity: Activity) = toLogin(activity)

    fun Activity.handle() = toLogin(this)

    /** 已登录返回 true；未登录时打开登录页并返回 false */
    fun checkLogin(activity: Activity, fromTag: Int = 1): Boolean {
        if (isLogin()) return true
        toLogin(activity, fromTag)
        return false
    }

    /**
     * This overload checks the server code, not the local login state.
     */
    fun checkLogin(code: Int, message: String?): Boolean = isLoginExpired(code, message)

    /**
     * Eleven digits starting with 1, such as 13900000001. Spaces or a +86 prefix fail.
     */
    fun isPhoneNumber(phone: String): Boolean = Regex("^1\\d{10}$").matches(phone)

    fun VerificationPhone(phone: String): Boolean = isPhoneNumber(phone)

    fun isNetworkAvailable(): Boolean = isInternetAvailable()

    fun setOnClick(view: View, onClick: () -> Unit) = view.setOnClickListener { onClick() }

    fun finishAll() = ActivityUtil.getInstance().finishAll()
}
