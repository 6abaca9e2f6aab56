/*
 * Provides the account-deletion confirmation screen: back and abandon close it, and the confirm
 * button opens a dialog whose sure() callback sends the logout-account request. The request runs
 * in a main-thread coroutine held in launch, which onDestroy cancels. A 200 response clears the
 * locally stored phone, token, cached user and shared preferences, posts a FromLoginMsg(-1) event,
 * returns result 1000 and closes activities. Other codes go through ToastUtils.handleCode, which
 * can send the user to relogin, and failures only show a toast.
 */
package com.cytaria.accounting.easy.ui.home.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.phone.dialog.HintDialog
import com.cytaria.accounting.easy.util.UserManager
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.MmkvUtil as JDMmkvUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.SpanUtils as JDSpanUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import com.cytaria.accounting.easy.util.SPUtils
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import com.cytaria.accounting.easy.util.ToastUtils

/**
 * The layout comes from setLayoutId, and initView and initData are hooks overridden from
 * BaseJDActivity.
 */
class LogoutAccount2JDActivity : BaseJDActivity() {
    override fun setLayoutId(): Int = R.layout.activity_logout_account2

    /**
     * Holds the request coroutine so onDestroy can cancel it. It stays null until the user
     * confirms deletion.
     */
    var launch: Job? = null
    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener {
            finish()
        }
        val tvSure = findViewById<TextView>(R.id.tv_sure)
        // The confirm button's click is routed through JDRxUtils.doubleClick rather than a plain
        // listener. Nothing is deleted here; the request only starts from the dialog's sure()
        // callback.
        JDRxUtils.doubleClick(
            tvSure,
            object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    var hintDialog = HintDialog(this@LogoutAccount2JDActivity, "注销后账号将无法恢复，确定注销吗？")
                    hintDialog.sureListener = (object : HintDialog.SureListener {
                        override fun sure() {
                            // The connectivity check comes first. When offline, no request is sent
                            // and only a network-failure toast is shown.
                            if (isInternetAvailable()) {
                                MobclickAgent.onEvent(this@LogoutAccount2JDActivity, "logoutAccount")
                                // The stored token is read with an empty-string default and passed
                                // unchanged to postLogoutAccount.
                                val token = SPUtils.getInstance().getString("token", "")
                                // The coroutine runs on Dispatchers.Main, so the toasts, setResult
                                // and finish calls below run on the UI thread.
                                launch = CoroutineScope(Dispatchers.Main).launch {
                                    try {
                                        val apiService = EasyRetrofitClientJD(1).service
                                        val baseEntity =
                                            apiService.postLogoutAccount(token)
                                        dismissProgressDialog()
                                        // Every local store is cleared before the event is posted.
                                        // Any subscriber that reads the phone, token or user at
                                        // that point therefore finds them empty.
                                        if (baseEntity.code == 200) {
                                            ToastUtils.showShort("注销账户成功")
                                            JDMmkvUtil.set("phone", "")
                                            SPUtils.getInstance().put("token", "")
                                            // drop the cached account of the signed-out user
                                            UserManager.getInstance().user = null
                                            EventBus.getDefault()
                                                .post(JDFromLoginMsg(-1))
                                            JDSharedPreUtils.getInstance().clearAllData()
                                            // Result code 1000 is returned with this activity's
                                            // own intent, so the launching screen can tell the
                                            // deletion succeeded.
                                            setResult(
                                                1000,
                                                intent
                                            )
                                            ToastUtils.finishAll()
                                            finish()
                                        } else {
                                            // When handleCode returns true, the user is sent to
                                            // relogin and the coroutine returns early, so the
                                            // server message toast below is skipped.
                                            if (ToastUtils.handleCode(
                                                    baseEntity.code,
                                                    baseEntity.message
                                                )
                                            ) {
                                                ToastUtils.relogin(this@LogoutAccount2JDActivity)
                                                return@launch
                                            }
                                            ToastUtils.showShort(baseEntity.message)
                                        }
                                    } catch (e: Exception) {
                                        dismissProgressDialog()
                                        ToastUtils.showShort(e.toString())
                                    }
                                }
                            } else {
                                dismissProgressDialog()
                                ToastUtils.showShort("网络连接失败")
                            }
                        }
                    })
                    hintDialog.show()
                }
            })
    }

    /**
     * Pads the title bar for the status bar, switches the status bar to dark mode and builds the
     * warning text with an icon in front.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val layoutTitle = findViewById<RelativeLayout>(R.id.rl_title)
        JDStatusBarUtil.setPaddingSmart(this, layoutTitle)
        JDStatusBarUtil.darkMode(this, true)
        val tvHint = findViewById<TextView>(R.id.tv_hint)
        JDSpanUtils.with(tvHint)
            .appendImage(R.mipmap.ic_warning)
            .append(
                "为防止误操作，请再次确认是否注销账号并确 " +
                        "认注销后的影响。在此善意提醒，注销账号为不可恢复的操作，建议在最终确定注销前自行备份本账号相 " +
                        "关的所有信息，并请再次确认与账号相关的所有服务均已进行妥善处理。注销账号后将无法再使用本账号，也将无法找回您记账账户中任何内容或信息(即使你使用相同的手机号码或微信再次注册并使用简单记账)包括但不限于:"
            )
            .create()

    }

    /**
     * Cancelling the pending request stops a late response from showing toasts or finishing an
     * activity that is already destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }
}
