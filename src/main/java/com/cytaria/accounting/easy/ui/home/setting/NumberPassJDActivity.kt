/*
 * Shows a four-digit numeric privacy-password screen that, depending on intent extras and the
 * password fetched from the server, creates a new password, checks an existing one, or cancels it,
 * and can also accept a fingerprint. Digit taps go from onClick to setPass, which grows
 * passNumber, lights the matching image in img, and acts once four digits are present.
 * privacyPassword starts empty and is only filled when getPass's request returns, so until then
 * entries follow the creation path. After three wrong entries, a timestamp stored under "passTime"
 * in SPUtils makes later checks refuse input until 300000 ms have passed. Results leave through
 * EventBus JDFromLoginMsg posts, setResult or starting mainIntent, and onDestroy cancels the
 * timer, the fingerprint signal and all four coroutine jobs.
 */
package com.cytaria.accounting.easy.ui.home.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.phone.dialog.ConfirmDialog
import com.cytaria.accounting.easy.util.ToastUtils.isTokenExpired
import com.cytaria.accounting.easy.util.ToastUtils.showToast
import com.cytaria.accounting.easy.util.ToastUtils.toLogin
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.CancelPasswordBean as JDCancelPasswordBean
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.bean.QuerySecurityBean as JDQuerySecurityBean
import com.cytaria.accounting.easy.bean.SetPasswordBean as JDSetPasswordBean
import com.cytaria.accounting.easy.ui.MainActivityZs
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.ResourceUtils as JDResourceUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class NumberPassJDActivity : BaseJDActivity(), View.OnClickListener {
    /**
     * The four indicator images in entry order, added in initData; setPass and the delete key
     * index it by passNumber.length - 1, so it must hold exactly four views.
     */
    var img: ArrayList<ImageView> = ArrayList()
    /**
     * Set from the "isCode" extra. When a password exists it selects the verify path in setPass,
     * where a correct entry opens mainIntent, and it makes onBackPressed ignore back presses.
     */
    var isCode = false
    /**
     * False while the first creation entry is typed and true while its confirmation is typed.
     */
    var isSecond = false
    /**
     * Digits typed so far, from zero to four characters; cleared after each complete entry that is
     * rejected or moved to the next step.
     */
    var passNumber: String = ""
    /**
     * First creation entry, kept so the confirmation entry can be compared with it.
     */
    var contrast: String = ""

    /**
     * Password from the server. An empty value means no password is set, which selects the
     * creation flow in setPass and allows back in onBackPressed.
     */
    var privacyPassword: String = ""
    /**
     * From the "isChecked" extra. When true and a password exists, getPass shows the cancel title
     * and the back icon; it is also set true after a successful set request.
     */
    private var isChecked = false
    /**
     * From the "isHand" extra. Turns on fingerprint scanning in onResume, counts like isCode in
     * setPass, and chooses which JDFromLoginMsg code is posted on back and on destroy.
     */
    var isHand = false
    /**
     * One job per request (query, set, cancel, reset), kept so onDestroy can cancel any that are
     * still running.
     */
    private var launch: Job? = null
    private var launch1: Job? = null
    private var launch2: Job? = null
    private var launch3: Job? = null
    /**
     * Delays the fingerprint authenticate call by 1000 ms in onResume; cancelled in onDestroy.
     */
    var timer: Timer = Timer()
    private var mFingerprintManager: FingerprintManager? = null
    /**
     * Passed to authenticate and cancelled in onDestroy so the sensor stops listening when the
     * screen closes.
     */
    private var mCancellationSignal = CancellationSignal()
    /**
     * "splash" extra, passed on to mainIntent as "index".
     */
    var isSplash = 0
    /**
     * "formMain" extra; when it is 1, onDestroy also posts JDFromLoginMsg(444).
     */
    var formMain = 0
    /**
     * Built in initData. It is the data of the fingerprint result and the activity started after a
     * correct code entry.
     */
    var mainIntent: Intent? = null

    //失败次数
    var failCount = 0
    var errorInt = 0
    /**
     * Fingerprint callbacks update tv_msg and iv_hand. Success marks all four indicators and
     * closes the screen with result code 432.
     */
    @SuppressLint("ResourceAsColor")
    private val mAuthenticationCallback =
        object : FingerprintManager.AuthenticationCallback() {
            // 当出现错误的时候回调此函数，比如多次尝试都失败了的时候，errString是错误信息
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
                super.onAuthenticationError(errorCode, errString)
                // Only the lockout error code gets a message; any other error leaves the display
                // unchanged.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    findViewById<TextView>(R.id.tv_msg).text = "失败次数过多，请稍后尝试"
                    findViewById<TextView>(R.id.tv_msg).setTextColor(resources.getColor(R.color.coloRed))
                }
            }

            // 当指纹验证失败的时候会回调此函数，失败之后允许多次尝试，失败次数过多会停止响应一段时间然后再停止sensor的工作
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                findViewById<TextView>(R.id.tv_msg).text = "指纹识别失败，请重试"
                findViewById<TextView>(R.id.tv_msg).setTextColor(resources.getColor(R.color.coloRed))
                findViewById<ImageView>(R.id.iv_hand).setImageDrawable(JDResourceUtils.getDrawable(R.mipmap.phone_ic_hand_fail))
            }

            override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
                super.onAuthenticationHelp(helpCode, helpString)
            }

            // 当验证的指纹成功时会回调此函数，然后不再监听指纹sensor
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                super.onAuthenticationSucceeded(result)
                findViewById<TextView>(R.id.tv_msg).text = "指纹解锁成功"
                findViewById<TextView>(R.id.tv_msg).setTextColor(resources.getColor(R.color.colorDF))
                findViewById<ImageView>(R.id.iv_hand).setImageDrawable(JDResourceUtils.getDrawable(R.mipmap.phone_ic_hands))
                // The loop variable shadows the field of the same name; the loop walks the field's
                // four views.
                for (img in img) {
                    img.setImageDrawable(JDResourceUtils.getDrawable(R.mipmap.phone_ic_selected))
                }
                // Returns code 432 with mainIntent as data. Unlike a correct code entry, this path
                // does not start mainIntent itself.
                setResult(432, mainIntent)

                finish()
            }
        }

    /**
     * Builds a 100 ms horizontal shake of up to 20 px. A fresh instance is made for each view
     * because startIvAnimation calls this once per image.
     */
    private fun ivAnimation(): Animation {
        val translateAnimation = TranslateAnimation(0F, 20F, 0F, 0F)
        translateAnimation.interpolator =
            CycleInterpolator(2f)//设置一个循环器，使动画循环两次  
        translateAnimation.repeatCount = 2//设置重复次数
        translateAnimation.duration = 100
        return translateAnimation
    }

    /**
     * Appends a digit while fewer than four are present, lights its indicator, then branches on
     * privacyPassword, isCode and isHand. Example during creation: 1,2,3,4 moves "1234" into
     * contrast and asks for confirmation; 1,2,3,4 again sends the set request; 5,6,7,8 instead
     * resets to the first step and shakes the indicators.
     */
    private fun setPass(string: String) {
        if (passNumber.length < 4) {
            passNumber = passNumber + string
        }


        // After the third digit, length 3 lights img[2]. At four digits no digit is appended, so a
        // further tap only re-lights img[3].
        img[passNumber.length - 1].setImageDrawable(resources.getDrawable(R.mipmap.phone_ic_selected))

        // No password on record, so this is the create-and-confirm flow.
        if (TextUtils.isEmpty(privacyPassword)) {
            if (passNumber.length == 4 && !isSecond) {
                isSecond = true
                contrast = passNumber //保存
                passNumber = ""
                findViewById<TextView>(R.id.tv_top).text = "确认4位数字密码"
                for (img in img) {
                    img.setImageDrawable(resources.getDrawable(R.mipmap.phone_ic_not_selected))
                }
            } else if (passNumber.length == 4 && isSecond) {
                if (TextUtils.equals(passNumber, contrast)) {
                    //设置密码
                    //网络请求密码

                    if (isInternetAvailable()) {
                        // On success it posts JDFromLoginMsg(1) and finishes. An expired token
                        // sends the user to login, and any other code shows the server message.
                        launch1 = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val setPasswordBean = JDSetPasswordBean()
                                // contrast and passNumber are equal at this point, so both fields
                                // carry the same four digits.
                                setPasswordBean.setConfirmPrivacyPassword(contrast)
                                setPasswordBean.setPrivacyPassword(passNumber)
                                val result = EasyRetrofitClientJD(1).service.setPassword(setPasswordBean)
                                if (result.code == 200) {
                                    isChecked = true
                                    EventBus.getDefault().post(JDFromLoginMsg(1))
                                    finish()
                                } else if (isTokenExpired(result.code,result.message)) {
                                    toLogin()
                                } else {
                                    showToast(result.message)
                                }
                            } catch (e: Exception) {
                                // Rethrown so that cancelling the job in onDestroy ends the
                                // coroutine instead of showing a toast.
                                if (e is CancellationException) throw e
                                var tipMsg = e.toString()
                                showToast(tipMsg)
                            }
                        }
                    } else {
                        showToast("网络连接失败")
                    }
                } else {
                    //重新设置密码
                    isSecond = false
                    contrast = ""
                    passNumber = ""
                    findViewById<TextView>(R.id.tv_top).text = "创建4位数字密码"
                    showToast("两次输入密码不一致，请重新输入")
                    startIvAnimation()
                }
            }
        } else {
            // Verify path. Without isCode or isHand, the else branch cancels the password instead.
            if (isCode || isHand) {
                //正常
                val passTime = SPUtils.getInstance().getString("passTime", "0")
                SPUtils.getInstance().getBoolean("passFail", false)
                val s: BigDecimal = BigDecimal(System.currentTimeMillis())

                val submit: BigDecimal = s.subtract(BigDecimal(passTime))

                // Example: with a lock stored at T, an entry at T+120000 gives 120000, which is
                // not above 300000, so it is refused; at T+300001 it is checked. Incomplete
                // entries of one to three digits fall through both branches untouched.
                if (submit > BigDecimal(300000) && passNumber.length == 4) {
                    //超过五分钟
                    if (TextUtils.equals(passNumber, privacyPassword)) {
                        // A correct entry clears the counter and the stored lock so the next
                        // session starts unblocked.
                        failCount = 0
                        SPUtils.getInstance().put("passTime", "0")
                        SPUtils.getInstance().put("passFail", false)
                        //刷星界面，关闭更新
                        startActivity(mainIntent)
                        finish()
                    } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                        //错误
                        passNumber = ""
                        Toast.makeText(this, "您输入的密码不正确，请重新输入", Toast.LENGTH_LONG).show()
                        // failCount is only reset by a correct entry. The third wrong entry and
                        // each one after it stores a new passTime, which restarts the five-minute
                        // window. The count itself lives only in this activity instance, while
                        // passTime persists.
                        failCount++
                        if (failCount >= 3) {
                            SPUtils.getInstance().put("passTime", System.currentTimeMillis().toString())
                            SPUtils.getInstance().put("passFail", true)
                        }
                        for (img in img) {
                            img.setImageDrawable(resources.getDrawable(R.mipmap.phone_ic_not_selected))
                        }
                    }
                } else {
                    //未超过五分钟
                    if (passNumber.length == 4) {
                        // Inside the window, the entry is discarded without being compared.
                        Toast.makeText(this, "失败次数过多,请五分钟之后再试", Toast.LENGTH_LONG)
                            .show()
                        passNumber = ""
                        for (img in img) {
                            img.setImageDrawable(resources.getDrawable(R.mipmap.phone_ic_not_selected))
                        }
                    }
                }
            } else {
                //取消密码
                val passTime = SPUtils.getInstance().getString("passTime", "0")
                SPUtils.getInstance().getBoolean("passFail", false)
                val s: BigDecimal = BigDecimal(System.currentTimeMillis())
                val submit: BigDecimal = s.subtract(BigDecimal(passTime))

                if (submit > BigDecimal(300000) && passNumber.length == 4) {
                    //超过五分钟
                    if (TextUtils.equals(passNumber, privacyPassword)) {
                        if (isInternetAvailable()) {
                            launch2 = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    // These resets run before the request, so the counter and lock
                                    // are cleared even if the request then fails.
                                    failCount = 0
                                    SPUtils.getInstance().put("passTime", "0")
                                    SPUtils.getInstance().put("passFail", false)
                                    val cancelPasswordBean = JDCancelPasswordBean()
                                    cancelPasswordBean.privacyPassword = passNumber
                                    val result = EasyRetrofitClientJD(1).service.cancelPassword(cancelPasswordBean)
                                    if (result.code == 200) {
                                        // On success it clears the stored "isHand" flag, posts
                                        // JDFromLoginMsg(2) and closes.
                                        JDSharedPreUtils.getInstance().setParam("isHand", false)
                                        //刷星界面，关闭更新
                                        EventBus.getDefault().post(JDFromLoginMsg(2))
                                        finish()
                                    } else if (isTokenExpired(result.code, result.message)) {
                                        toLogin()
                                    } else {
                                        showToast(result.message)
                                    }
                                } catch (e: Exception) {
                                    if (e is CancellationException) throw e
                                    var tipMsg = e.toString()
                                    showToast(tipMsg)
                                }
                            }
                        } else {
                            showToast("网络连接失败")
                        }
                    } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                        //错误
                        passNumber = ""
                        Toast.makeText(this, "您输入的密码不正确，请重新输入", Toast.LENGTH_LONG).show()
                        //震动
                        startIvAnimation()
                        failCount++
                        if (failCount >= 3) {
                            SPUtils.getInstance().put("passTime", System.currentTimeMillis().toString())
                            SPUtils.getInstance().put("passFail", true)
                        }
                        for (img in img) {
                            img.setImageDrawable(resources.getDrawable(R.mipmap.phone_ic_not_selected))
                        }
                    }
                } else {
                    //未超过五分钟
                    if (passNumber.length == 4) {
                        Toast.makeText(this, "失败次数过多,请五分钟之后再试", Toast.LENGTH_LONG)
                            .show()
                        passNumber = ""
                        for (img in img) {
                            img.setImageDrawable(resources.getDrawable(R.mipmap.phone_ic_not_selected))
                        }
                    }
                }
            }

        }
    }

    /**
     * Clears all four indicators and shakes each one; used for a mismatched confirmation and a
     * wrong cancel entry.
     */
    private fun startIvAnimation() {
        for (img1 in img) {
            img1.setImageDrawable(JDResourceUtils.getDrawable(R.mipmap.phone_ic_not_selected))
            img1.startAnimation(ivAnimation())
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.phone_activity_password
    }

    /**
     * Fetches the security data, keeps the password in privacyPassword and in JDSharedPreUtils
     * under "pass", and adjusts the title and links. It is called from initData and again after a
     * reset request.
     */
    fun getPass() {
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val querySecurityBean = EasyRetrofitClientJD(1).service.getQuerySecurity()
                    if (querySecurityBean.code == 200) {
                        privacyPassword =
                            (querySecurityBean.data as JDQuerySecurityBean).getPrivacyPassword()
                        // Stored even when empty, so the saved value follows the server.
                        JDSharedPreUtils.getInstance().setParam("pass", privacyPassword)
                        if (!TextUtils.isEmpty(privacyPassword)) {
                            if (isChecked) {
                                findViewById<TextView>(R.id.tv_top).text = "取消4位数字密码"
                                findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
                            }
                            findViewById<TextView>(R.id.tv_forget).visibility = View.VISIBLE
                        }
                        // Runs after the isChecked branch, so when both flags are set this title
                        // replaces the cancel title.
                        if (isCode) {
                            findViewById<TextView>(R.id.tv_top).text = "输入4位数字密码"
                        }
                    } else if (isTokenExpired(querySecurityBean.code,querySecurityBean.message)) {
                        toLogin()
                    } else {
                        showToast(querySecurityBean.message)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    var tipMsg = e.toString()
                    showToast(tipMsg)
                }
            }
        } else {
            showToast("网络连接失败")
        }
    }

    override fun initData() {
        // The order of these four adds sets which indicator stands for which digit position.
        img.add(findViewById(R.id.iv_one))
        img.add(findViewById(R.id.iv_two))
        img.add(findViewById(R.id.iv_three))
        img.add(findViewById(R.id.iv_four))
        listOf(R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9,
            R.id.iv_delete, R.id.iv_back).forEach { findViewById<View>(it).setOnClickListener(this) }
        isChecked = intent.getBooleanExtra("isChecked", false)
        isHand = intent.getBooleanExtra("isHand", false)
        isCode = intent.getBooleanExtra("isCode", false)
        isSplash = intent.getIntExtra("splash", 0)
        formMain = intent.getIntExtra("formMain", 0)
        mainIntent = Intent(this, MainActivityZs::class.java)
        mainIntent!!.putExtra("tag", "splash")
        mainIntent!!.putExtra("index", isSplash)
        mainIntent!!.putExtra("fromTag", 1)
        // FLAG_ACTIVITY_CLEAR_TOP is set because the correct-code path starts this intent as the
        // next screen.
        mainIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)


        getPass()
        // The forget link asks for confirmation before requesting a password reset.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_forget), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // Clearing both flags sends later four-digit entries in setPass to the cancel
                // branch and stops onBackPressed from blocking.
                isCode = false
                isHand = false
                //重置密码
                val resetDialog = ConfirmDialog(this@NumberPassJDActivity)
                resetDialog.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onNo() {
                        resetDialog.dismiss()
                    }

                    override fun onYes() {
                        if (isInternetAvailable()) {
                            launch3 = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val result = EasyRetrofitClientJD(1).service.resetPrivacyPassword()
                                    if (result.code == 200) {
                                        showToast("重置密码消息已发送至您的手机")
                                    } else {
                                        showToast(result.message)
                                    }

                                } catch (e: Exception) {
                                    if (e is CancellationException) throw e
                                    var tipMsg = e.toString()
                                    showToast(tipMsg)
                                }
                                // The dialog is dismissed and the password re-queried on both
                                // success and failure, but not when the job is cancelled, since
                                // that exception is rethrown first.
                                resetDialog.dismiss()
                                getPass()
                            }
                        } else {
                            showToast("网络连接失败")
                        }

                    }
                })
                resetDialog.show()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar so it sits below the status bar.
        val rlTop = findViewById<ConstraintLayout>(R.id.rl_top)
        JDStatusBarUtil.setPaddingSmart(this, rlTop)
    }

    /**
     * Back is ignored only while a password exists and isCode is true; isHand alone does not block
     * it.
     */
    override fun onBackPressed() {
        if (TextUtils.isEmpty(privacyPassword)) {
            super.onBackPressed()
        } else {
            //含有密码
            if (isCode) {
                return
            } else {
                super.onBackPressed()
            }
        }
    }


    override fun onClick(view: View?) {
        // Each branch compares the clicked view with the view found for one id, so only the ten
        // digit keys, delete and back react.
        when (view) {
            findViewById<TextView>(R.id.tv_0) -> {
                setPass("0")
            }
            findViewById<TextView>(R.id.tv_1) -> {
                setPass("1")
            }
            findViewById<TextView>(R.id.tv_2) -> {
                setPass("2")
            }
            findViewById<TextView>(R.id.tv_3) -> {
                setPass("3")
            }
            findViewById<TextView>(R.id.tv_4) -> {
                setPass("4")
            }
            findViewById<TextView>(R.id.tv_5) -> {
                setPass("5")
            }
            findViewById<TextView>(R.id.tv_6) -> {
                setPass("6")
            }
            findViewById<TextView>(R.id.tv_7) -> {
                setPass("7")
            }
            findViewById<TextView>(R.id.tv_8) -> {
                setPass("8")
            }
            findViewById<TextView>(R.id.tv_9) -> {
                setPass("9")
            }
            findViewById<ImageView>(R.id.iv_delete) -> {
                // Delete removes the last digit and clears its indicator; it does nothing when no
                // digit has been typed.
                if (passNumber.isNotEmpty()) {
                    img[passNumber.length - 1].setImageDrawable(
                        JDResourceUtils.getDrawable(
                            R.mipmap.phone_ic_not_selected
                        )
                    )
                    passNumber = passNumber.substring(0, passNumber.length - 1)
                }
            }
            findViewById<ImageView>(R.id.iv_back) -> {
                // This posts 1 for isHand and 3 otherwise, while onDestroy posts the opposite
                // mapping, so a back-icon exit sends both codes.
                if (isHand) {
                    EventBus.getDefault()
                        .post(JDFromLoginMsg(1))
                } else {
                    EventBus.getDefault().post(
                        JDFromLoginMsg(3)
                    )
                }
                finish()
            }
        }

    }

    /**
     * Posts 444 first when formMain is 1, then 3 or 1 depending on isHand, so subscribers may
     * receive several messages from one close.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (formMain == 1) {
            EventBus.getDefault()
                .post(JDFromLoginMsg(444))
        }

        //在界面销毁时取消按钮子线程监听，判断是手势还是指纹按钮
        if (isHand) {
            EventBus.getDefault()
                .post(JDFromLoginMsg(3))
        } else {
            EventBus.getDefault()
                .post(JDFromLoginMsg(1))
        }
        // Stops fingerprint listening, drops any pending timer task, and cancels any running
        // request jobs.
        mCancellationSignal.cancel()
        timer.cancel()
        listOf(launch, launch1, launch2, launch3).forEach { it?.cancel() }
    }

    override fun onResume() {
        super.onResume()
        // With isHand set, each resume resets the fingerprint message and icon, shows the forget
        // link and entry title, and schedules authentication 1000 ms later.
        if (isHand) {
            //显示按钮
            findViewById<TextView>(R.id.tv_msg).text = ""
            findViewById<ImageView>(R.id.iv_hand).setImageDrawable(JDResourceUtils.getDrawable(R.drawable.ic_fingerprint))
            findViewById<TextView>(R.id.tv_forget).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_top).text = "输入4位数字密码"
            findViewById<ImageView>(R.id.iv_hand).visibility = View.VISIBLE
            // TimerTask.run executes on the Timer's own background thread, not the main thread.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mFingerprintManager = getSystemService(FingerprintManager::class.java)
                    //开启指纹识别监听,cancellationSignal只能用一次，当用户启动下次扫描的时候需要重新new一个
                    mFingerprintManager!!.authenticate(
                        null,
                        mCancellationSignal,
                        0,
                        mAuthenticationCallback,
                        null
                    )
                }
            }, 1000)
        } else {
            findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
        }
    }
}
