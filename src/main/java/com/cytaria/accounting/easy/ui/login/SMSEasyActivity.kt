/*
 * Sends an SMS verification code to the phone number passed in the intent, runs a 60-second resend
 * countdown, and submits the entered code with the phone and uuid to bind the mobile number.
 * initView reads the intent extras and calls getSMS, which asks the view model to send the code
 * and starts the countdown through the main-thread handler. When VerifyCodeView reports every box
 * filled, checkSMS sends the bind request on an IO coroutine. On success it stores the user, token
 * and phone, posts FromLoginMsg(1) and finishes. onDestroy unregisters from EventBus, cancels the
 * request job and clears pending handler messages.
 */
package com.cytaria.accounting.easy.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.bean.UserBeanMsg
import com.cytaria.accounting.easy.bean.WxAuthBindMobileRequest
import com.cytaria.accounting.easy.util.UserManager
import com.cytaria.accounting.easy.util.ToastUtils.handle
import com.cytaria.accounting.easy.util.ToastUtils.handleCode
import org.jetbrains.anko.sdk27.coroutines.onClick
import com.cytaria.accounting.easy.util.ToastUtils.showToast
import com.cytaria.accounting.easy.ui.base.BaseVMActivity as BaseVMEasyActivity
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.SpanUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.view.sms.VerifyCodeView
import com.cytaria.accounting.easy.vm.LoginViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SMSEasyActivity : BaseVMEasyActivity<LoginViewModel>() {
    /**
     * Gates the resend tap; the handler sets it true only once the countdown reaches zero.
     */
    var canSMS = false
    var phone = ""
    var wxLoginUuid = ""
    /**
     * Seconds left in the resend countdown; getSMS resets it to 60 and each handler tick lowers it
     * by one.
     */
    var time = 60
    val TIME_MESSAGE = 1
    private var fromTag = 1

    /**
     * Holds the running bind request so onDestroy can cancel it.
     */
    private var launch: Job? = null
    /**
     * Each TIME_MESSAGE lowers time and, while it stays above zero, posts itself again one second
     * later. For example, getSMS sets 60 and sends at once, so the first tick shows 59S. After 59
     * more ticks time is 0, and the label switches to the blue resend text.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message): Unit {
            if (msg.what == TIME_MESSAGE) {
                time--
                if (time > 0) {
                    canSMS = false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000L)
                    findViewById<TextView>(R.id.tv_sms_time).text = "${time}S后重新发送"
                    findViewById<TextView>(R.id.tv_sms_time).setTextColor(Color.parseColor("#999999"))
                } else {
                    canSMS = true
                    // Drops any queued tick so the countdown stops at zero.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_sms_time).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_sms_time).setTextColor(Color.parseColor("#286FFF"))
                }
            }
        }
    }

    // 验证验证码
    fun checkSMS(code: String) {
        val header = mutableMapOf<String, Any>()
        header["reqAppSource"] = "jdjz"

        val params = WxAuthBindMobileRequest()
        params.verifyCode = code
        params.mobile = phone
        params.uuid = wxLoginUuid

        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val result = EasyRetrofitClient(1).service.wxAuthBindMobile(header, params)

                    // Success needs both code 200 and non-null data. Otherwise handleCode decides
                    // whether handle() runs; if it does not, the server message is shown.
                    if (result.code == 200 && result.data != null) {
                        UserManager.getInstance().user = result.data

                        SPUtils.getInstance().put("token", result.data.token)
                        MmkvUtil.set("phone", phone)
                        EventBus.getDefault()
                            .post(FromLoginMsg(1))
                        finish()
                    } else if (handleCode(result.code, result.message)) {
                        handle()
                    } else {
                        showToast(result.message)
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so a cancel from onDestroy does not surface as an
                    // error toast.
                    if (e is CancellationException) throw e
                    showToast(e.toString())
                }
            }

        } else {
            showToast("网络连接失败")
        }
    }

    // 获取验证码
    fun getSMS() {
        val header = mutableMapOf<String, Any>()
        header["phoneNumber"] = phone

        mViewModel.getSMS(
            header
        )

        // Restarts the countdown from 60. The first message is sent with no delay, so the label
        // updates at once.
        time = 60
        handler.sendEmptyMessage(TIME_MESSAGE)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Suppress("UNUSED")
    fun onEvent(userBeanMsg: UserBeanMsg) {
        // the tag is read but not handled
        userBeanMsg.tag
    }

    override fun setLayoutId(): Int {
        return R.layout.aty_sms
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Needed because this class has a @Subscribe method; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        phone = intent.getStringExtra("phone") ?: ""
        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)

        // The code is requested as soon as the screen opens, before the listeners below are
        // attached.
        getSMS()

        StatusBarUtil.setPaddingSmart(
            this,
            findViewById<RelativeLayout>(R.id.rl_top)
        )

        SpanUtils.with(findViewById<TextView>(R.id.tv_phone)).append("验证码已发送至 ")
            .append("+86 $phone").setForegroundColor(
                Color.parseColor("#286FFF")
            ).create()

        findViewById<VerifyCodeView>(R.id.et_sms).setOnAllFilledListener {
            checkSMS(it)
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Taps do nothing while the countdown is running.
        findViewById<TextView>(R.id.tv_sms_time).onClick {
            if (canSMS) {
                getSMS()
            }
        }

    }

    override fun initData() {
    }

    override fun startObserve() {

    }

    override fun initVM(): LoginViewModel =
        getViewModel(LoginViewModel::class)

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling the job and clearing handler messages stops callbacks from reaching this
        // activity after it is destroyed.
        launch?.cancel()
        handler.removeCallbacksAndMessages(null)
    }
}
