/*
 * Shows the screen where the user enters an SMS verification code to bind a phone number to a
 * WeChat login. On start it reads the phone number and uuid from the intent, asks the view model
 * to send a code, and runs a 60-second countdown. A main-looper Handler drives the countdown by
 * posting itself a message each second and toggling canSMS. When every digit is filled, checkSMS
 * sends the code, phone and uuid to the bind endpoint in a main-thread coroutine. On success it
 * stores the returned user, token and phone, dismisses the one-click login page, posts a login
 * event and closes.
 */
package com.cytaria.accounting.easy.ui.login

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.jiguang.verifysdk.api.JVerificationInterface

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.bean.UserBeanMsg as JDUserBeanMsg
import com.cytaria.accounting.easy.bean.WxAuthBindMobileRequest as JDWxAuthBindMobileRequest
import com.cytaria.accounting.easy.ui.base.BaseVMActivity as BaseVMJDActivity
import com.cytaria.accounting.easy.util.MmkvUtil as JDMmkvUtil
import com.cytaria.accounting.easy.util.SpanUtils as JDSpanUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.view.sms.VerifyCodeView
import com.cytaria.accounting.easy.vm.LoginViewModelJD

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.textColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager

/**
 * 验证码输入界面
 */
class SMSJDActivity : BaseVMJDActivity<LoginViewModelJD>() {

    override fun setLayoutId(): Int = R.layout.aty_sms

    override fun initVM(): LoginViewModelJD =
        getViewModel(LoginViewModelJD::class, null, null)

    override fun initData() {

    }

    /**
     * Holds the bind request so onDestroy can cancel it; each checkSMS call replaces it.
     */
    private var launch: Job? = null

    override fun startObserve() {

    }

    val TIME_MESSAGE = 1

    /**
     * 事件处理
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        // Each TIME_MESSAGE lowers time by one and, while it stays above zero, queues the next
        // tick one second later. For example, getSMS sets time to 60 and sends the first tick at
        // once, so the label shows 59S right away. After about 59 more seconds time reaches 0,
        // canSMS turns true and the label switches to the resend prompt.
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_MESSAGE) {
                time--
                if (time > 0) {
                    canSMS = false
                    this.sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    findViewById<TextView>(R.id.tv_sms_time).text = "${time}S后重新发送"
                    findViewById<TextView>(R.id.tv_sms_time).textColor = Color.parseColor("#999999")
                } else {
                    canSMS = true
                    // Drops any queued tick so the countdown stops at zero.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_sms_time).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_sms_time).textColor = Color.parseColor("#286FFF")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        launch?.cancel()
        // Removes pending ticks so the Handler does not keep updating views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: JDUserBeanMsg) {
        when (msg.tag) {
        }
    }

    /**
     * 是否能获取验证码
     */
    var canSMS = false

    /**
     * 手机号码
     */
    var phone = ""

    /**
     * 微信登录uuid
     */
    var wxLoginUuid = ""

    /**
     * 时间
     */
    var time = 60

    /**
     * Falls back to 1 when the intent carries no "fromTag" extra.
     */
    private var fromTag = 1

    /**
     * 获取短信
     */
    fun getSMS() {

        val jsonMap: MutableMap<String, Any> = LinkedHashMap()
        // The send request carries only the phone number, under the key phoneNumber.
        jsonMap["phoneNumber"] = phone
        mViewModel.getSMS(jsonMap)

        // Resetting time before the first tick makes every send, including a resend, count down
        // from 60 again.
        time = 60
        handler.sendEmptyMessage(TIME_MESSAGE)
    }

    /**
     * 短信验证
     */
    fun checkSMS(code: String) {

        val jsonMap: MutableMap<String, Any> = LinkedHashMap()
        jsonMap["reqAppSource"] = "jdjz"

        val wxAuthBindMobileRequest = JDWxAuthBindMobileRequest()
        wxAuthBindMobileRequest.verifyCode = code
        wxAuthBindMobileRequest.mobile = phone
        wxAuthBindMobileRequest.uuid = wxLoginUuid

        // With no connection, no request is made and only a toast is shown.
        if (com.cytaria.accounting.easy.util.isInternetAvailable()) {

            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val wxAuthBindMobile = EasyRetrofitClientJD(1).service.wxAuthBindMobile(jsonMap, wxAuthBindMobileRequest)
                    // Success needs both code 200 and non-null data. A 200 with null data falls
                    // through to the expiry check and then to a toast with the server message.
                    if (wxAuthBindMobile.code == 200 && wxAuthBindMobile.data != null) {
                        UserManager.getInstance().user = wxAuthBindMobile.data

                        SPUtils.getInstance().put("token", wxAuthBindMobile.data.token)

                        JDMmkvUtil.set("phone", phone)

                        JVerificationInterface.dismissLoginAuthActivity(true) { _, _ -> }

                        EventBus.getDefault().post(JDFromLoginMsg(1))

                        finish()
                    } else if (ToastUtils.isLoginExpired(wxAuthBindMobile.code, wxAuthBindMobile.message)) {
                        ToastUtils.handleLoginExpired(this@SMSJDActivity)
                    } else {
                        ToastUtils.showToast(wxAuthBindMobile.message)
                    }
                } catch (e: Exception) {
                    // Rethrowing cancellation lets the cancel in onDestroy end the coroutine
                    // without showing a toast.
                    if (e is CancellationException) throw e
                    ToastUtils.showToast(e.toString())
                }
            }
        } else {
            ToastUtils.showToast("网络连接失败")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // Missing extras become empty strings, so the request fields are never null.
        phone = intent.getStringExtra("phone") ?: ""
        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)

        getSMS()

        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        JDStatusBarUtil.setPaddingSmart(this, rl_top)

        JDSpanUtils.with(findViewById<TextView>(R.id.tv_phone))
            .append("验证码已发送至 ")
            .append("+86 ${phone}").setForegroundColor(Color.parseColor("#286FFF"))
            .create()

        // checkSMS runs every time the view reports all digits filled, so filling the digits again
        // sends another request.
        findViewById<VerifyCodeView>(R.id.et_sms).setOnAllFilledListener { content -> checkSMS(content) }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // Taps during the countdown are ignored because canSMS stays false while time is above
        // zero.
        ToastUtils.setOnClick(findViewById<TextView>(R.id.tv_sms_time)) {
            if (canSMS) {
                getSMS()
            }
        }
    }
}
