/*
 * Runs a dialog where the user binds a phone number by entering it, requesting a verification
 * code, then confirming with that code. The send button checks the number, asks PhoneRepository to
 * send a code and starts a main-looper handler that rewrites the send button once per second over
 * a 60-step cooldown. The confirm button posts the number and code through the API service on an
 * IO coroutine. On code 200 it dismisses the dialog and posts JDFromLoginMsg(1) on EventBus; other
 * codes either lead to the login screen or show the server message.
 */
package app.phone.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import app.phone.accounting.easy.net.datasource.PhoneRepository
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.bean.SettingSecureBean as JDSettingSecureBean
import com.cytaria.accounting.easy.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_phone_dialog.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import com.cytaria.accounting.easy.R

class PhoneDialogJD(context: Activity, var text: String, var phone: String) :
    BaseDialog(context) {

    override fun initViews() {
        setCanceledOnTouchOutside(true)

        // The field gets the incoming value as is, even an empty or unset placeholder, before
        // phone is swapped for the prompt that only feeds the hint.
        this.ed_phone.setText(phone)
        if (phone == "" || phone == "未设置") {
            phone = "请输入手机号"
        }
        this.ed_phone.hint = phone
        this.tv_msg.text = text

        this.tv_send.onClick {
            // A number must be 11 characters long and pass the phone check
            if (ed_phone.text.toString().length != 11 || !ToastUtils.VerificationPhone(
                    ed_phone.text.toString()
                )
            ) {
                ToastUtils.Toast("请输入正确的手机号码")
                return@onClick
            }
            val map = HashMap<String, Any>()
            map["phoneNumber"] = ed_phone.text.toString()
            PhoneRepository().sendCode(map)
            // The message is handled at once and decrements to 59, so the label first reads 59 and
            // the button unlocks about 59 seconds later.
            countdown = 60
            handler.sendEmptyMessage(what)
        }


        this.btn_confirm.onClick {
            // Taps do nothing until both fields have text, and the number format is not checked
            // again on this path.
            if (TextUtils.isEmpty(ed_phone.text) || TextUtils.isEmpty(ed_code.text)) {
                return@onClick
            }
            if (isInternetAvailable()) {
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        val setPhone = JDSettingSecureBean()
                        setPhone.setMobile(this@PhoneDialogJD.ed_phone.text.toString())
                        setPhone.setVerifyCode(this@PhoneDialogJD.ed_code.text.toString())
                        val apiService = EasyRetrofitClientJD(1).service
                        val result = apiService.setPhone(setPhone)
                        // Only code 200 counts as success, and handleApiError decides whether any
                        // other code sends the user back to login.
                        if (result.code == 200) {
                            dismiss()
                            EventBus.getDefault().post(JDFromLoginMsg(1))
                        } else {
                            if (ToastUtils.handleApiError(result.code, result.message)) {
                                ToastUtils.GoToLogin(activity)
                            } else {
                                ToastUtils.Toast(result.message)
                            }
                        }
                    } catch (e: Exception) {
                        ToastUtils.Toast(e.toString())
                    }
                }
            } else {
                ToastUtils.Toast("网络连接失败")
            }
        }
        ed_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Clearing the hint on the first edit keeps the prompt from coming back when the
                // user empties the field.
                ed_phone.hint = ""
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutId() = R.layout.activity_phone_dialog

    override fun getDefaultView(): Nothing? {
        return null
    }

    override fun getFooterView(): Nothing? {
        return null
    }

    /**
     * The send button and the handler use this shared message id, and handleMessage ignores any
     * other id.
     */
    val what = 1
    /**
     * Holds the seconds left in the cooldown, which the send button resets and the handler counts
     * down.
     */
    var countdown = 60
    var activity: Activity = context

    // Counts the resend button down once per second until it can be used again
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == what) {
                countdown--
                if (countdown > 0) {
                    setSendingState(false)
                    // Each tick queues the next tick one second later, so the countdown keeps
                    // running only while countdown stays above zero.
                    sendEmptyMessageDelayed(what, 1000)
                    tv_send.text = "${countdown}S后重新发送"
                    tv_send.isEnabled = false
                } else {
                    setSendingState(true)
                    // Removes any queued ticks so the countdown ends at zero and the button stays
                    // enabled.
                    removeCallbacksAndMessages(null)
                    tv_send.text = "重新获取验证码"
                    tv_send.isEnabled = true
                }
            }
        }
    }

    fun setSendingState(b: Boolean) {

    }
}
