/*
 * Shows and edits security settings: the secure phone number, a privacy-password switch and a
 * fingerprint switch. On start, and on a tag-1 event, RefreshUser fetches the security info in a
 * main-thread coroutine. It fills the phone label, sets the privacy switch from whether a privacy
 * password exists, and stores that password in shared preferences. Both switches use needClick and
 * needClickHand as guards: before code sets a switch itself, the guard is cleared exactly when the
 * value will change, so the listener call that follows only restores the guard.
 */
package com.cytaria.accounting.easy.ui.home.setting

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.cytaria.accounting.easy.util.ToastUtils
import app.phone.dialog.PhoneDialogJD
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_password.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PasswordJDActivity : BaseJDActivity() {
    /**
     * True when the server returned a non-empty secure mobile; it decides whether the privacy
     * switch opens the number-password screen or asks for a phone first.
     */
    var isSet = false
    /**
     * Holds the refresh coroutine so onDestroy can cancel it; each RefreshUser call overwrites it.
     */
    private var launch: Job? = null
    private var mFingerprintManager: FingerprintManager? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_password
    }

    var phoneDialog: PhoneDialogJD? = null
    override fun initData() {
        RefreshUser()
        mFingerprintManager = getSystemService(FingerprintManager::class.java)
    }

    private fun RefreshUser() {
        // The progress dialog is dismissed on every path: after the response, in the catch, or at
        // once when offline.
        showProgressDialog(R.string.wait_a_moment)
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val api = EasyRetrofitClientJD(1).service.getQuerySecurity()
                    dismissProgressDialog()
                    if (api.code == 200) {
                        if (api.data != null) {
                            if (TextUtils.isEmpty(api.data.secureMobile)) {
                                isSet = false
                                tv_phone.text = "未设置"
                            } else {
                                isSet = true
                                tv_phone.text = api.data.secureMobile
                            }
                            // Guard example: the switch is on and the password is "1234", so the
                            // values are equal and no listener call will fire, and needClick stays
                            // true. If the switch is off and a password is present, needClick
                            // becomes false and the next line's change fires the listener, which
                            // only sets it back to true.
                            needClick = sw_privacy.isChecked == !TextUtils.isEmpty(api.data.privacyPassword)
                            sw_privacy.isChecked = !TextUtils.isEmpty(api.data.privacyPassword)
                            // Kept both in this field and under the "pass" preference; an empty
                            // value means no privacy password is set.
                            privacyPassword  =  api.data.privacyPassword
                            JDSharedPreUtils.getInstance().setParam("pass", privacyPassword)
                            phone = api.data.secureMobile
                        }else{
                            isSet = false
                            tv_phone.text = "未设置"
                        }
                    } else {
                        // Codes that ToastUtils treats as needing login send the user to login;
                        // other codes only show the server message.
                        if (ToastUtils.isNeedLogin(api.code, api.message)) {
                            ToastUtils.toLogin(this@PasswordJDActivity)
                        } else {
                            ToastUtils.showToast(api.message)
                        }
                    }
                } catch (e: Exception) {
                    // Rethrowing cancellation stops the coroutine without showing onDestroy's
                    // cancel as an error toast.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    ToastUtils.showToast(e.toString())
                }
                // Runs after both success and failure, so the fingerprint switch follows the
                // stored "isHand" flag, using the same guard rule as needClick.
                needClickHand = sw_hand.isChecked == JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = JDSharedPreUtils.getInstance().getParam("isHand", false)as Boolean
            }
        } else {
            dismissProgressDialog()
            ToastUtils.showToast("网络连接失败")
        }
    }
    /**
     * True means the next switch change came from the user and is acted on; false means it came
     * from code and is only absorbed.
     */
    var needClick = true
    var needClickHand = true

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroy, so onEvent receives messages only while
        // the activity exists.
        EventBus.getDefault().register(this)
        JDStatusBarUtil.setPaddingSmart(this, rl_top)
        //返回

        iv_back.setOnClickListener {
            finish()
        }
        val systemService = getSystemService(FingerprintManager::class.java)
        // With a secure phone set, a toggle opens NumberPassJDActivity, passing the opposite of
        // the new state as "isChecked", and the next change is absorbed. Without a secure phone,
        // the phone dialog is shown and the switch is forced off.
        sw_privacy.setOnCheckedChangeListener { buttonView, isChecked ->
            if (needClick) {
                if (isSet){
                    startActivity(
                        Intent(this@PasswordJDActivity, NumberPassJDActivity::class.java)
                            .putExtra(
                                "isChecked",
                                !isChecked
                            )
                    )
                    needClick = false
                }else{
                    // Reuses a dialog that is currently showing rather than opening a second one.
                    if (phoneDialog == null || !phoneDialog!!.isShowing) {
                        phoneDialog = PhoneDialogJD(
                            this@PasswordJDActivity,
                            "请先设置安全手机，以便忘记隐私密码时可进行重置",
                            ""
                        )
                    }
                    phoneDialog?.show()
                    needClick = false
                    sw_privacy.isChecked = false
                }
            } else {
                needClick = true
            }
        }
        sw_hand.setOnCheckedChangeListener { buttonView, isChecked ->
            //判断设备是否支持指纹功能，低于6.0不处理
            if (Build.VERSION.SDK_INT >= 23) {
                if (needClickHand) {
                    //先检查设备是否有指纹
                    if (systemService == null) {
                        ToastUtils.showToast("该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false
                        return@setOnCheckedChangeListener
                    }
                    if (!systemService.isHardwareDetected) {
                        ToastUtils.showToast("该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false
                        return@setOnCheckedChangeListener
                    }
                    // Missing enrolled fingerprints block only turning the switch on; turning it
                    // off passes this check.
                    if (isChecked && !systemService.hasEnrolledFingerprints()) {
                        sw_hand.isChecked = false
                        needClickHand = false
                        ToastUtils.showToast("请先给此设备添加指纹")
                        return@setOnCheckedChangeListener
                    }
                    // Fingerprint requires the privacy switch to be on; the new state is saved
                    // only after every check passes.
                    if (!sw_privacy.isChecked){
                        needClickHand = false
                        sw_hand.isChecked = false
                        ToastUtils.showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                        return@setOnCheckedChangeListener
                    }
                    JDSharedPreUtils.getInstance().setParam(
                        "isHand",
                        isChecked
                    )
                } else {
                    needClickHand = true
                }
            }

        }

        // Builds a fresh phone dialog with the current number on each click and shows it if it is
        // not already showing.
        cl_phone.setOnClickListener {
            if (isSet){
                phoneDialog = PhoneDialogJD(
                    this@PasswordJDActivity,
                    "安全手机用于忘记隐私密码时可进行重置操作",
                    phone
                )
                if (phoneDialog != null && !phoneDialog!!.isShowing) {
                    phoneDialog!!.show()
                }}else{
                phoneDialog = PhoneDialogJD(
                    this@PasswordJDActivity,
                    "安全手机用于忘记隐私密码时可进行重置操作",
                    phone
                )
                if (phoneDialog != null && !phoneDialog!!.isShowing) {
                    phoneDialog!!.show()
                }}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        launch?.cancel()
    }

    ///1刷新  2重置密码  3同步指纹开关
    var privacyPassword  = ""
    var phone  = ""
    /**
     * Delivered on the main thread, so the handler can change the switches directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: JDFromLoginMsg) {
        when (message.tag) {
            1 -> {
                RefreshUser()
            }
            // Reset clears the cached and stored password and turns fingerprint off. If the switch
            // is on, needClickHand becomes false and setting the switch to false fires the
            // listener, which only absorbs the change. If the switch is already off, no event
            // fires and the guard stays true.
            2 -> {
                privacyPassword = ""
                needClick = true
                needClickHand = !sw_hand.isChecked
                sw_hand.isChecked = false
                JDSharedPreUtils.getInstance().setParam("pass", privacyPassword)
                JDSharedPreUtils.getInstance().setParam("isHand", false)
            }
            3->{
                // Resyncs the fingerprint switch with the stored flag, using the same guard rule
                // as in RefreshUser.
                needClickHand = sw_hand.isChecked == JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = JDSharedPreUtils.getInstance().getParam("isHand", false)as Boolean
            }

        }
    }

}
