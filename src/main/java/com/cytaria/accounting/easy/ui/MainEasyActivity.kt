/*
 * Hosts a single home fragment and, when no user is cached and the network is up, refreshes the
 * saved login token in a coroutine on the IO dispatcher. A 200 reply stores the returned token and
 * user, while a 501 reply carrying the expected message wipes the saved login data. When started
 * with extra "type" 1 and the login check passes, it fetches the privacy password and opens the
 * number-pass screen if one is set. A sticky FromLoginMsg tagged 333 opens that same screen, and
 * back presses use a two-second double-press window.
 */
package com.cytaria.accounting.easy.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager
import com.gyf.immersionbar.ImmersionBar
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.bean.UserBeanMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.ui.home.HomeEasyFragment
import com.cytaria.accounting.easy.ui.home.setting.NumberPassJDActivity as NumberPassEasyActivity
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.isInternetAvailable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainEasyActivity : BaseEasyActivity() {

    /**
     * Load time in milliseconds, set in initView and reset after the one-hour exit in
     * onBackPressed.
     */
    private var loaTime: Long = 0
    /**
     * Time of the last back press that showed the prompt; starting at 0 makes the first press
     * always fall outside the 2000 ms window.
     */
    private var firstTime: Long = 0
    var builder: AlertDialog.Builder? = null
    private var launch: Job? = null
    private var launch6: Job? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }


    /**
     * Sends the saved token when it is non-empty, otherwise an empty map. Reply codes other than
     * 200 and 501 are ignored, and any exception is shown as a toast.
     */
    fun getUserBean() {
        val any = SPUtils.getInstance().getString("token", "")
        val map: MutableMap<String, String> = LinkedHashMap()

        // 检查 any 的长度
        val length = any.length
        // 如果长度大于 0，添加 "token" 字段到 map 中
        if (length > 0) {
            val tokenValue = any.toString()
            map["token"] = tokenValue
        }

        // The scope is created fresh on each call, so this job can only be reached through
        // launch6.
        launch6 = CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = EasyRetrofitClient(1).service
                val topList = service.getToken(map)
                if (topList.code == 200) {
                    //处理登录成功的逻辑
                    if (topList.data != null) {
                        // The returned token replaces the stored one before the user is cached and
                        // listeners are told via UserBeanMsg(2).
                        SPUtils.getInstance().put("token", topList.data.token)
                        UserManager.getInstance().user = topList.data
                        EventBus.getDefault().post(UserBeanMsg(2))
                    }
                } else if (topList.code == 501) {
                    //处理登录失效的逻辑
                    if (topList.message != null && topList.message.isNotEmpty()
                        && topList.message == "请先登录"
                    ) {
                        // Clears the token, cached user, shared preferences and the phone entry,
                        // then posts UserBeanMsg(2) so listeners see the logged-out state.
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().user = null
                        EventBus.getDefault().post(FromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        MmkvUtil.set("phone", "")
                        ToastUtils.showShort("登录失效，请重新登录")
                        EventBus.getDefault().post(UserBeanMsg(2))
                    }
                }
            } catch (e: Exception) {
                ToastUtils.showShort(e.toString())
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        if (isInternetAvailable()) {
            // The token refresh runs only when no user is cached yet.
            if (UserManager.getInstance().user == null) {
                getUserBean()
            }
        } else {
            ToastUtils.showShort("网络连接失败")
        }
        loaTime = System.currentTimeMillis()
        // An existing fragment instance is reused rather than replaced.
        if (homeFragment == null) {
            homeFragment = HomeEasyFragment()
        }
        setDefaultFragment()
    }

    override fun initData() {
    }

    private var homeFragment: HomeEasyFragment? = null

    //设置默认fragment
    private fun setDefaultFragment() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // The non-null assertion holds because initView assigns homeFragment just before calling
        // setDefaultFragment.
        transaction.replace(R.id.frame_content, homeFragment!!)
        transaction.commit()
    }

    /**
     * Set by a first press that came more than an hour after load; a second press inside the
     * window then takes the delayed-finish branch.
     */
    var isReloa: Boolean = false

    val handler = Handler()

    /**
     * Example: a press at time t shows the prompt, a press at t+1500 finishes, and a press at
     * t+2500 shows the prompt again. Note that the over-an-hour case already calls finish on the
     * first press.
     */
    override fun onBackPressed() {
        val curTime = System.currentTimeMillis()
        if (curTime - firstTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = curTime
            // 60 * 60 * 1000 is 3,600,000 ms, one hour since loaTime.
            if (curTime - loaTime > 60 * 60 * 1000) {
                isReloa = true
                finish()
                loaTime = System.currentTimeMillis()
            } else {
                isReloa = false
            }
        } else if (isReloa) {
            // 使用Handler延迟执行finish操作
            val delayTime = 1000L // 延迟的时间，单位为毫秒
            // The delay tops the gap up to one second after the first press; a second press 300 ms
            // later waits 700 ms, and a gap over 1000 ms waits 0.
            handler.postDelayed({
                finish()
            }, if (curTime - firstTime > delayTime) 0L else delayTime - (curTime - firstTime))

            isReloa = false
        } else {
            finish()
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only extra "type" 1 triggers the privacy password query; any other value, or none, skips
        // it.
        val intExtra = intent.getIntExtra("type", 0)
        if (intExtra == 1) {
            if (ToastUtils.isLogin()) {
                if (isInternetAvailable()) {
                    launch = CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val service = EasyRetrofitClient(1).service
                            val topList = service.getQuerySecurity()
                            // On 200 with data the password is saved and read back, and the screen
                            // opens only if it is non-empty. On 200 without data, "pass" and
                            // "isHand" are reset.
                            if (topList.code == 200) {
                                if (topList.data != null) {
                                    SharedPreUtils.getInstance()
                                        .setParam("pass", topList.data.privacyPassword)
                                    if (!TextUtils.isEmpty(
                                            SharedPreUtils.getInstance().getParam("pass", "")
                                                .toString()
                                        )
                                    ) {
                                        val intent =
                                            Intent(
                                                this@MainEasyActivity,
                                                NumberPassEasyActivity::class.java
                                            )
                                        // FLAG_ACTIVITY_NEW_TASK is set because startActivity is
                                        // called from the IO coroutine.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("isCode", true)
                                        // The stored "isHand" value is cast to Boolean and
                                        // forwarded, defaulting to false.
                                        intent.putExtra(
                                            "isHand",
                                            SharedPreUtils.getInstance().getParam("isHand", false)
                                                    as Boolean
                                        )
                                        // "formMain" 1 tells the opened screen it was launched
                                        // from here.
                                        intent.putExtra("formMain", 1)
                                        startActivity(intent)
                                    }
                                } else {
                                    SharedPreUtils.getInstance().setParam("pass", "")
                                    SharedPreUtils.getInstance().setParam("isHand", false)
                                }
                            } else if (ToastUtils.isLoginExpired(topList.code, topList.message)) {
                                //处理登录失效的逻辑
                                ToastUtils.toLogin(this@MainEasyActivity)
                            } else {
                                ToastUtils.showShort(topList.message)
                            }
                        } catch (e: Exception) {
                            ToastUtils.showShort(e.toString())
                        }
                    }
                } else {
                    ToastUtils.showShort("网络连接失败")
                }
            }
        }
    }


    /**
     * Sticky delivery means a FromLoginMsg posted before initView registers the activity is still
     * received on the main thread after registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(wallMsg: FromLoginMsg) {
        // Only tag 333 acts here; other tags, such as the -1 posted by getUserBean, are ignored.
        if (wallMsg.tag == 333) {
            if (!TextUtils.isEmpty(
                    SharedPreUtils.getInstance().getParam("pass", "").toString()
                )
            ) {
                val intent =
                    Intent(this@MainEasyActivity, NumberPassEasyActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("isCode", true)
                intent.putExtra(
                    "isHand",
                    SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                )
                intent.putExtra("formMain", 1)
                startActivity(intent)
            }
        }
    }
}
