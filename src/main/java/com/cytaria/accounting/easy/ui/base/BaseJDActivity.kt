/*
 * Base screen that builds itself in a fixed order in onCreate: theme, then initA, then the layout
 * from setLayoutId, portrait lock, registration with ActivityUtil, status bar, snack bar hook, and
 * finally initView then initData. onDestroy removes the screen from ActivityUtil again. One
 * progress dialog is created lazily, reused for the screen's lifetime, and opened and closed
 * around network calls made through request.
 */
package com.cytaria.accounting.easy.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyApiService
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.api.JDApiResult
import com.cytaria.accounting.easy.ui.ProgressDialogFragment
import com.cytaria.accounting.easy.util.ActivityUtil
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.isInternetAvailable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import com.gyf.immersionbar.ImmersionBar

abstract class BaseJDActivity : AppCompatActivity() {

    private var progressDialogFragment: ProgressDialogFragment? = null

    abstract fun setLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun initData()

    open fun initActivity(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }

    open fun initA() {}
    open fun initImmersionBar() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
    }

    open fun setSmartSnackBar() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in force before any view is created.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        // initA runs before setContentView, so subclasses can act before the layout is inflated.
        initA()
        setContentView(setLayoutId())
        try {
            // Any exception from setting the orientation is ignored so creation continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        // Pairs with finishActivity in onDestroy, so each created screen is registered once and
        // removed once.
        ActivityUtil.getInstance().appendActivity(this)
        initImmersionBar()
        setSmartSnackBar()
        initActivity(savedInstanceState)
    }

    /**
     * progress is a string resource id passed on to the dialog; the isAdded check keeps repeated
     * calls from showing a second copy.
     */
    fun showProgressDialog(progress: Int) {
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment?.let {
            if (!it.isAdded) it.show(supportFragmentManager, progress, false)
        }
    }

    fun dismissProgressDialog() {
        progressDialogFragment?.let {
            // dismissAllowingStateLoss lets the dialog close even after the state has been saved.
            if (it.isVisible) it.dismissAllowingStateLoss()
        }
    }

    /**
     * Sends one request from the main thread: offline it only says so; with progress it shows the
     * waiting dialog meanwhile. Code 200 hands the data to onSuccess; an invalid token opens
     * sign-in; any other answer or failure is shown as a toast. The waiting dialog is closed
     * either way. A cancelled job (its screen closed) shows nothing.
     */
    fun <T> request(progress: Boolean, call: suspend (EasyApiService) -> JDApiResult<T>, onSuccess: (T?) -> Unit): Job? {
        if (!isInternetAvailable()) {
            ToastUtils.showToast("网络连接失败")
            return null
        }
        if (progress) showProgressDialog(R.string.please_wait)
        // Each call makes its own scope that is not bound to the activity, so the returned Job is
        // how a caller cancels the request.
        return CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = call(EasyRetrofitClientJD(1).service)
                dismissProgressDialog()
                when {
                    // Only code 200 counts as success, and data may still be null, hence the
                    // nullable parameter.
                    result.code == 200 -> onSuccess(result.data)
                    ToastUtils.isTokenInvalid(result.code, result.message) -> ToastUtils.toLogin(this@BaseJDActivity)
                    else -> ToastUtils.showToast(result.message)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stays cancelled rather than being
                // reported as an error.
                if (e is CancellationException) throw e
                dismissProgressDialog()
                ToastUtils.showToast(e.toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityUtil.getInstance().finishActivity(this)
    }
}
