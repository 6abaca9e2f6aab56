/*
 * Lets a user permanently delete their account after two confirmations, then sends the saved token
 * to the server's logout-account endpoint. initView sets up the title bar and a warning paragraph,
 * and initData wires the back, abandon and confirm buttons. Confirming runs in this order: a
 * double-click guard, a HintDialog, a connectivity check, and then a request in a coroutine on the
 * IO dispatcher. The coroutine's Job is kept in launch so that onDestroy can cancel it. On
 * success, local account data is cleared, subscribers are notified through EventBus, and the
 * screen closes with a result.
 */
package com.cytaria.accounting.easy.ui.home.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.SpanUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.phone.dialog.HintDialog
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager

class LogoutAccount2EasyActivity : BaseEasyActivity() {
    /**
     * Stays null until the user confirms while online, so onDestroy may find nothing to cancel.
     */
    private var launch: Job? = null

    override fun setLayoutId(): Int {
        return 2131427370
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the title bar so it sits below the status bar, then requests dark status-bar
        // content.
        StatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_title))
        StatusBarUtil.darkMode(this,true)
        // Builds the warning as a leading image followed by the paragraph, and sets the result on
        // tv_hint.
        SpanUtils.with(findViewById(R.id.tv_hint))
            .appendImage(2131492929)
            .append("为防止误操作，请再次确认是否注销账号并确 认注销后的影响。在此善意提醒，注销账号为不可恢复的操作，建议在最" +
                    "终确定注销前自行备份本账号相 关的所有信息，并请再次确认与账号相关的所有服务均已进行妥善处理。注销账号后将无法再使用本账号，也将无法找回您记账账户中任何内容或信息(即使你使用相同的手机号码或微信再次注册并使用简单记账)包括但不限于:")
            .create()
    }

    override fun initData() {
        // The back arrow and the abandon button both only close the screen and send nothing.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener {
            finish()
        }

        // Nothing is sent until the user passes RxUtils.doubleClick and also confirms in the
        // HintDialog.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure),object :RxUtils.OnEvent{
            override fun onEventClick() {
                HintDialog(this@LogoutAccount2EasyActivity, "注销后账号将无法恢复，确定注销吗？").apply {
                    sureListener = (object : HintDialog.SureListener {
                        override fun sure() {
                            // When offline, no request is made and only a failure toast is shown.
                            if (isInternetAvailable()) {
                                MobclickAgent.onEvent(this@LogoutAccount2EasyActivity, "logoutAccount")
                                // The token saved at login is the only argument passed to
                                // postLogoutAccount.
                                val token = SPUtils.getInstance().getString("token", "")
                                launch = CoroutineScope(Dispatchers.IO).launch {
                                    try {
                                        // Any exception thrown while building the client or
                                        // calling the endpoint lands in the catch below.
                                        val apiService = EasyRetrofitClient(1).service
                                        val data = apiService.postLogoutAccount(token)
                                        dismissProgressDialog()
                                        // Only code 200 counts as success. For any other code, an
                                        // expired login sends the user to the login screen, and
                                        // otherwise the server's message is shown.
                                        if (data.code == 200) {
                                            ToastUtils.showShort("注销账户成功")
                                            // Clears the phone number in MMKV, the token and the
                                            // in-memory user. It then posts FromLoginMsg(-1)
                                            // before wiping all shared preferences.
                                            MmkvUtil.set("phone", "")
                                            SPUtils.getInstance().put("token", "")
                                            UserManager.getInstance().user = null
                                            // 发送数据
                                            EventBus.getDefault().post(FromLoginMsg(-1))
                                            SharedPreUtils.getInstance().clearAllData()
                                            // Returns result 1000 with the starting intent to the
                                            // caller, then cancels any pending toast and closes.
                                            setResult(1000, intent)
                                            ToastUtils.cancel()
                                            finish()
                                        } else {
                                            // 根据 code 判断是否登录过期
                                            if (ToastUtils.isLoginExpired(data.code, data.message)) {
                                                ToastUtils.toLogin(this@LogoutAccount2EasyActivity)
                                            } else {
                                                ToastUtils.showShort(data.message)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        dismissProgressDialog()
                                        // Shows the exception's toString, which is its class name
                                        // followed by its message.
                                        ToastUtils.showShort(e.toString())
                                    }
                                }
                            } else {
                                dismissProgressDialog()
                                ToastUtils.showShort("网络连接失败")
                            }
                        }
                    })
                    show()
                }

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ?. call skips this when no request was ever started.
        launch?.cancel()
    }

}
