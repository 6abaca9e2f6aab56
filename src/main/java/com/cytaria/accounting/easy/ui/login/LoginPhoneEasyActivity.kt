/*
 * Phone-number and SMS-code login screen. initView wires the views: an agreement toggle with
 * clickable agreement links, a get-code button that asks the view model for an SMS and starts a
 * 60-second countdown run by a main-looper Handler, and a login button that sends the phone and
 * code to the view model. Text watchers on both fields keep the login button's enabled state
 * current. startObserve stores the returned user, posts a FromLoginMsg carrying fromTag and closes
 * the screen. EventBus registration in initView is paired with unregistration in onDestroy, which
 * also drops pending countdown messages.
 */
package com.cytaria.accounting.easy.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.ui.base.BaseVMActivity as BaseVMEasyActivity
import com.cytaria.accounting.easy.ui.wb.WebHelper
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.SpanUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.vm.LoginViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginPhoneEasyActivity : BaseVMEasyActivity<LoginViewModel>() {

    /**
     * Read from the "isShowWx" extra; the value 2 pre-selects the agreement and hides ll_bottom,
     * and any other value leaves it unselected and shows the bar.
     */
    private var isShowWx = 0
    /**
     * Read from the "fromTag" extra with default 1, and echoed back in the FromLoginMsg posted
     * after a successful login.
     */
    private var fromTag = 1

    override fun setLayoutId() = R.layout.activity_login_phone_easy


    /**
     * Enabled only when the trimmed phone is exactly 11 characters and passes isPhoneNumber, and
     * the trimmed code is exactly 4 characters; for example, an 11-digit phone with a 3-digit code
     * leaves tv_btn disabled.
     */
    private fun checkBtnEable() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        if (phone.length == 11 && ToastUtils.isPhoneNumber(phone) && sms.length == 4) {
            findViewById<TextView>(R.id.tv_btn).isEnabled = true
        } else {
            findViewById<TextView>(R.id.tv_btn).isEnabled = false
        }
    }

    override fun initData() {

    }

    /**
     * Shows a toast when the agreement icon is not selected, then returns the selected state, so
     * the login click handler stops on false.
     */
    fun checkAgree(): Boolean {
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            ToastUtils.showToast("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        // Registration is what lets onEvent receive FromLoginMsg while the screen is alive.
        EventBus.getDefault().register(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // Both extras fall back to their defaults when absent, so a plain launch shows the bottom
        // bar with the agreement unselected.
        fromTag = intent.getIntExtra("fromTag", 1)
        isShowWx = intent.getIntExtra("isShowWx", 0)
        if (isShowWx == 2) {
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = true
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = false
            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        }
        // Builds "agree to" text with two colored clickable spans that open web pages by key;
        // updateDrawState reapplies the color and turns off the underline a ClickableSpan draws by
        // default.
        SpanUtils.with(findViewById<TextView>(R.id.tv_agreement)).append("登录即表示同意").append("《用户协议》").setForegroundColor(
            Color.parseColor(
                "#FF3EC1A3"
            )
        ).setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebHelper.showWeb(
                    this@LoginPhoneEasyActivity,
                    "user_agreement",
                    "用户协议",
                    1
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds?.color = Color.parseColor("#FF3EC1A3")
                ds?.isUnderlineText = false
            }

        }).append("和").append("《隐私政策》").setForegroundColor(Color.parseColor("#FF3EC1A3")).setClickSpan(object :
            ClickableSpan() {
            override fun onClick(widget: View) {
                WebHelper.showWeb(
                    this@LoginPhoneEasyActivity,
                    "privacy_agreement",
                    "隐私协议",
                    1
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds?.color = Color.parseColor("#FF3EC1A3")
                ds?.isUnderlineText = false
            }

        }).create()
        // The icon's selected flag is the only record of agreement, and checkAgree reads it.
        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener {
            val agree = findViewById<ImageView>(R.id.iv_select_agree).isSelected
            findViewById<ImageView>(R.id.iv_select_agree).isSelected = agree.not()
        }
        // Checks run in order: network, then phone format, then canSMS, which is false while a
        // countdown is running so repeated taps send no new request.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_get_sms), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!isInternetAvailable()) {
                    ToastUtils.showToast("网络连接失败")
                    return
                }
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !ToastUtils.isPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
                    ToastUtils.showToast("请输入正确的手机号码")
                    return
                }
                if (!canSMS) return
                val map = mutableMapOf<String, Any>()
                map["phoneNumber"] = findViewById<EditText>(R.id.et_phone).text.toString()
                mViewModel.getSMS(map)
                // Resetting to 60 and posting at once makes the handler decrement immediately, so
                // the button first shows 59s.
                time = 60
                handler.sendEmptyMessage(TIME_MESSAGE)
                findViewById<EditText>(R.id.et_sms).requestFocus()
            }
        })
        // Agreement is checked first, then phone and code; the login result arrives through
        // loginResult in startObserve, not here.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_btn), object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!checkAgree()) return
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !ToastUtils.isPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())) {
                    ToastUtils.showToast("请输入正确的手机号码")
                    return
                }
                if (findViewById<EditText>(R.id.et_sms).text.toString().length != 4) {
                    ToastUtils.showToast("请输入正确的验证码")
                    return
                }
                val map = mutableMapOf<String, Any>()
                map["phoneNumber"] = findViewById<EditText>(R.id.et_phone).text.toString()
                map["code"] = findViewById<EditText>(R.id.et_sms).text.toString()
                mViewModel.login(map)
            }
        })
        // Both watchers call checkBtnEable on every edit, so the button state follows each
        // keystroke in either field.
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBtnEable()
            }

        })
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkBtnEable()
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Clearing the queue stops a pending countdown tick from updating views after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs on the main thread because it may finish the activity; only tag 1 closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: FromLoginMsg) {
        if (msg.tag == 1) finish()
    }

    /**
     * time and canSMS are shared between the get-code click and the handler.
     */
    val TIME_MESSAGE = 1
    var time = 60
    var canSMS = true

    // Counts down the SMS resend timer once per second and updates the button text.
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Each tick decrements time. While it is above 0, the handler blocks SMS, reschedules
        // itself 1000 ms later and shows the seconds left in grey. When time reaches 0 (about 59 s
        // after a tap), it allows SMS again, clears queued ticks and restores the label and accent
        // color.
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_MESSAGE) {
                time--
                if(time>0){
                    canSMS = false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    findViewById<TextView>(R.id.tv_get_sms).setText("重新获取（${time}s）")
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#999999"))
                }else{
                    canSMS = true
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_get_sms).setText("重新获取")
                    findViewById<TextView>(R.id.tv_get_sms).setTextColor(resources.getColor(R.color.color_3EC1A3))
                }

            }
        }
    }

    /**
     * A null loginResult value is ignored. A user is stored in UserManager, with the token in
     * SPUtils and the phone in MMKV. FromLoginMsg(fromTag) is then posted for other subscribers
     * before the screen closes.
     */
    override fun startObserve() {
        mViewModel?.apply {
            loginResult.observe(this@LoginPhoneEasyActivity, Observer {
                it?.let {
                    UserManager.getInstance().user = it
                    SPUtils.getInstance().put("token", it.token)
                    MmkvUtil.set("phone", it.phoneNumber)
                    EventBus.getDefault().post(FromLoginMsg(fromTag))
                    finish()
                }
            })

        }
    }

    /**
     * The view model is obtained through Koin's getViewModel and becomes mViewModel for the base
     * class.
     */
    override fun initVM(): LoginViewModel = getViewModel(LoginViewModel::class)

}
