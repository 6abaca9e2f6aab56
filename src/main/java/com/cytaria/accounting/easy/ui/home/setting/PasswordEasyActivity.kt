/*
 * Privacy-settings screen that loads the account's security info from the server, shows the secure
 * phone, and keeps a privacy-password switch and a fingerprint switch in step with server data and
 * local preferences. initView registers for EventBus and wires the listeners, then initData calls
 * RefreshUser, whose coroutine fills the fields and sets both switches. The switch listeners share
 * the needClick and needClickHand flags so that changes the code itself makes to isChecked are
 * skipped. FromLoginMsg events tell the screen to reload, clear the password or resync the
 * fingerprint switch, and onDestroy unregisters and cancels the pending request.
 */
package com.cytaria.accounting.easy.ui.home.setting

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.ui.home.setting.NumberPassJDActivity as NumberPassEasyActivity

import kotlinx.android.synthetic.main.easy_activity_password.*

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

import com.cytaria.accounting.easy.util.ToastUtils
import app.phone.dialog.PhoneDialogJD as PhoneDialog

/**
 * 隐私密码
 */
class PasswordEasyActivity : BaseEasyActivity() {
    private var mFingerprintManager: FingerprintManager? = null

    var phoneDialog: PhoneDialog? = null //安全手机弹窗
    /**
     * Set to false just before a programmatic isChecked change that will fire the listener; the
     * listener consumes it by resetting it to true instead of acting. needClickHand follows the
     * same rule for sw_hand.
     */
    var needClick = true //隐私密码开关的下一次变化是否需要处理
    var needClickHand = true //指纹开关的下一次变化是否需要处理
    var privacyPassword = "" //隐私密码
    var phone = "" //安全手机号

    var isSet = false //是否已设置安全手机
    /**
     * The progress dialog is dismissed on every path: offline, after the call returns, or in the
     * catch.
     */
    private fun RefreshUser(){
        showProgressDialog(R.string.progress_loading)
        //启动协程
        if(isInternetAvailable()){

            // The Job is kept in launch so onDestroy can cancel it; a second call replaces the
            // reference to the earlier job.
            launch=    CoroutineScope(Dispatchers.Main).launch {
                try{
                    val api = EasyRetrofitClient(1).service
                    val querySecurity = api.getQuerySecurity()
                    dismissProgressDialog()
                    if (querySecurity.code == 200) {
                        if(querySecurity.data!=null){
                            if(TextUtils.isEmpty(querySecurity.data.secureMobile)){
                                isSet=false
                                tv_phone.text="未设置"
                            }else{
                                isSet=true
                                tv_phone.text = querySecurity.data.secureMobile
                            }

                            // Setting isChecked to its current value fires no change event, so the
                            // skip flag is cleared only when the state will really change.
                            // Example: switch on and server password empty gives true == false, so
                            // needClick becomes false and the following set to false is ignored by
                            // the listener.
                            needClick = sw_privacy.isChecked==!TextUtils.isEmpty(querySecurity.data.privacyPassword)
                            sw_privacy.isChecked = !TextUtils.isEmpty(querySecurity.data.privacyPassword)
                            privacyPassword=querySecurity.data.privacyPassword
                            // The server's password is cached under "pass", the same key that
                            // onEvent tag 2 clears.
                            SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                            phone=querySecurity.data.secureMobile
                        }else{
                            isSet=false
                            tv_phone.text="未设置"
                        }




                    } else if(ToastUtils.isLoginExpired(querySecurity.code,querySecurity.message)){
                        ToastUtils.toLogin(this@PasswordEasyActivity)

                    }else {

                        ToastUtils.showToast(querySecurity.message)
                    }

                }catch (e:Exception){
                    // Rethrown so a cancel from onDestroy ends the coroutine without a toast or
                    // touching views.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    ToastUtils.showToast(e.toString())
                }

                // This runs after the try/catch, so the fingerprint switch is resynced from the
                // "isHand" preference even when the request failed or the login expired.
                needClickHand =sw_hand.isChecked==SharedPreUtils.getInstance().getParam("isHand",false) as Boolean
                sw_hand.isChecked = SharedPreUtils.getInstance().getParam("isHand",false) as Boolean
            }
        }else{
            dismissProgressDialog()
            ToastUtils.showToast("网络连接失败")
        }

    }

    override fun initData() {
        RefreshUser()






        mFingerprintManager = getSystemService(FingerprintManager::class.java)

    }

    override fun setLayoutId(): Int {
        return R.layout.easy_activity_password
    }
    /**
     * Holds only the most recent RefreshUser coroutine.
     */
    private  var launch: Job? = null
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.onClick { finish() }

        // This local shadows the field, and the sw_hand listener uses this value.
        val mFingerprintManager = getSystemService(FingerprintManager::class.java)

        sw_privacy.onCheckedChange { buttonView, isChecked ->
            if (needClick) {
                //判断是否设置安全手机号，如未设置，重置隐私密码功能不可用
                if (isSet) {
                    //已绑定手机号
                    val intent = Intent(this@PasswordEasyActivity, NumberPassEasyActivity::class.java)
                    // Passes the switch state from before the tap, which is the opposite of the
                    // new isChecked.
                    intent.putExtra("isChecked", !isChecked)
                    startActivity(intent)
                    needClick = false
                } else {
                    //未绑定手机号
                    if (phoneDialog == null || !phoneDialog!!.isShowing) {
                        //创建弹窗
                        phoneDialog =
                            PhoneDialog(this@PasswordEasyActivity, "请先设置安全手机，以便忘记隐私密码时可进行重置", "")
                    }
                    phoneDialog?.show()
                    needClick = false
                    // Turning the switch back off fires the listener once more, and the false
                    // needClick makes it skip and reset the flag.
                    sw_privacy.isChecked = false
                }

            } else {
                needClick = true
            }
        }

        // On API levels below 23 nothing happens, so "isHand" is never written there.
        sw_hand.onCheckedChange { buttonView, isChecked ->
            //判断系统版本
            if (Build.VERSION.SDK_INT >= 23) {
                if (needClickHand) {
                    if (mFingerprintManager == null) {
                        ToastUtils.showToast("该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false
                        return@onCheckedChange
                    } else {
                        if (!mFingerprintManager.isHardwareDetected) {
                            //无指纹模块
                            ToastUtils.showToast("该设备暂不支持指纹功能")
                            sw_hand.isChecked = false
                            needClickHand = false
                            return@onCheckedChange
                        } else {
                            //判断是否录入指纹
                            if (isChecked && !mFingerprintManager.hasEnrolledFingerprints()) {
                                //未录入指纹
                                sw_hand.isChecked = false
                                needClickHand = false
                                ToastUtils.showToast("请先给此设备添加指纹");
                                return@onCheckedChange
                            }
                            // Fingerprint can only be stored while the privacy switch is on.
                            if (!sw_privacy.isChecked) {
                                needClickHand = false
                                sw_hand.isChecked = false
                                ToastUtils.showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                                return@onCheckedChange
                            }
                            // Only reached after all checks pass, so "isHand" is true only for
                            // supported, enrolled devices with privacy on, or false when the user
                            // turns it off.
                            SharedPreUtils.getInstance()
                                .setParam("isHand",isChecked)

                        }
                    }
                } else {
                    needClickHand = true
                }
            }
        }

        // Both branches build a new dialog with the current phone each tap, so its isShowing is
        // false and it is shown.
        cl_phone.onClick {
            if (isSet) {
                //已绑定手机号
                phoneDialog = PhoneDialog(this@PasswordEasyActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                if (phoneDialog?.isShowing == false) {
                    phoneDialog?.show()
                }
            } else {
                phoneDialog = PhoneDialog(this@PasswordEasyActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                if (phoneDialog?.isShowing == false) {
                    phoneDialog?.show()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
        launch?.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: FromLoginMsg) {
        //更新数据
        when (s.tag) {
            // Tag 1 reloads everything from the server.
            1 -> {
                RefreshUser()
            }
            2 -> {
                // Tag 2 clears the password locally and turns off fingerprint, persisting both.
                privacyPassword = ""
                needClick = true
                // If the switch is on, the flag goes false so the forced off below is skipped; if
                // already off, no event fires and the flag stays true.
                needClickHand = !sw_hand.isChecked
                sw_hand.isChecked = false
                SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                SharedPreUtils.getInstance().setParam("isHand",false)
            }
            3 -> {
                // Tag 3 resyncs only the fingerprint switch from preferences, using the same skip
                // rule as RefreshUser. Other tags are ignored.
                needClickHand =sw_hand.isChecked==SharedPreUtils.getInstance().getParam("isHand",false) as Boolean
                sw_hand.isChecked = SharedPreUtils.getInstance().getParam("isHand",false) as Boolean
            }
        }
    }
}
