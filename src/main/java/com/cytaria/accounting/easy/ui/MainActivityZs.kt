/*
 * Hosts the home screen. On setup it registers for event-bus messages, fetches the user profile
 * when none is cached and the network is up, and adds HomeJDFragment into R.id.fragmen_main. A
 * successful profile request, run on an IO coroutine, stores the returned token and user and posts
 * UserBeanMsg(2); a 501 reply with the login-required message clears the stored session instead.
 * When started with extra "type" 1 by a logged-in user, onCreate also queries the security
 * settings and opens NumberPassJDActivity if a privacy password exists. The back key must be
 * pressed twice within two seconds to finish.
 */
package com.cytaria.accounting.easy.ui

import android.content.Intent
import com.cytaria.accounting.easy.R
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.cytaria.accounting.easy.util.UserManager
import com.cytaria.accounting.easy.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.bean.UserBeanMsg as JDUserBeanMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.home.HomeJDFragment
import com.cytaria.accounting.easy.ui.home.setting.NumberPassJDActivity
import com.cytaria.accounting.easy.util.MmkvUtil as JDMmkvUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.util.ObjectUtils as JDObjectUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.SPUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.LinkedHashMap

class MainActivityZs : BaseJDActivity() {
    val handler = Handler()
    var builder: AlertDialog.Builder? =null
     var isReloa = false
    private var homeFragment: HomeJDFragment? = null

    private var loaTime = 0L
    private var firstTime: Long = 0
    /**
     * Jobs of the two IO coroutines: launch comes from the security query in onCreate, and launch6
     * comes from getUserBean. Each new assignment replaces the earlier reference.
     */
    private var launch: Job? = null
    private var launch6: Job? = null
    override fun initView(savedInstanceState: Bundle?) {
        // Registers this activity's @Subscribe method. Because that method is sticky, a
        // FromLoginMsg already posted as sticky is delivered as soon as registration happens.
        EventBus.getDefault().register(this)
        if (isInternetAvailable()) {
            // The profile is fetched only when no user is cached. With no network only a toast is
            // shown, and the fragment is still added below.
            if (UserManager.getInstance().user == null) {
                getUserBean()
            }
        } else {
            ToastUtils.showShort("网络连接失败")
        }
        loaTime = System.currentTimeMillis()
        // Keeps an existing fragment instance rather than creating a second one if initView runs
        // again on this object.
        if (homeFragment == null) {
            homeFragment = HomeJDFragment()
        }

        setDefaultFragment()
    }

    var isbz = false
    private fun setDefaultFragment() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()
        // homeFragment is non-null here because initView assigns it before calling this. The
        // fragment is added rather than replaced, so each call puts another copy into the
        // container.
        transaction.add(R.id.fragmen_main, homeFragment!!)
        transaction.commit()
    }
    /**
     * Sends the saved token, if any, as the "token" header. An empty token leaves the map empty,
     * so the request goes out without that header.
     */
    fun getUserBean() {
        val heaer = LinkedHashMap<String, Any>()
        val token = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            heaer["token"] = token
        }
        // Runs on Dispatchers.IO, so the SPUtils and UserManager writes and the event posts happen
        // off the main thread.
        launch6 = CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = EasyRetrofitClientJD (1).service.getToken(heaer)
                // Success needs both code 200 and a data body. The returned token overwrites the
                // stored one before the user is cached and listeners are notified.
                if (result.code == 200&&result.data!=null) {
                    SPUtils.getInstance().put("token", result.data!!.token)
                    UserManager.getInstance().user = result.data!!
                    EventBus.getDefault().post(JDUserBeanMsg(2))
                } else {
                    // Only code 501 together with exactly this message resets the session. Any
                    // other non-200 reply is dropped without a toast.
                    if (result.code==501){
                        val message = result.message
                        if (!message.isNullOrEmpty()){
                            if (message=="请先登录"){
                                // Clears the token, cached user, shared preferences and "phone"
                                // value, and posts FromLoginMsg(-1). UserBeanMsg(2) is posted last
                                // so listeners see the now-null user.
                                SPUtils.getInstance().put("token", "")
                                UserManager.getInstance().user = null
                                EventBus.getDefault().post(JDFromLoginMsg(-1))
                                JDSharedPreUtils.getInstance().clearAllData()
                                JDMmkvUtil.set("phone", "")
                                ToastUtils.showShort("登录失效，请重新登录")
                                EventBus.getDefault().post(JDUserBeanMsg(2))
                            }
                        }
                    }

                }
            } catch (e: Exception) {
                // Network or parsing failures appear only as a toast of the exception text.
                ToastUtils.showShort(e.toString())
            }
        }

    }
    // 获取返回键在双击时候实现退出
    override fun onBackPressed() {
        // Example: a press at 10000 ms with firstTime 0 shows the hint and sets firstTime to
        // 10000. A press at 11500 ms is within 2000 ms and finishes, while one at 12500 ms shows
        // the hint again.
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The security check runs only for type 1; the default 0 skips it.
        val type = intent.getIntExtra("type", 0)
        if (type == 1) {
            if (ToastUtils.isLogin()) {
                if (isInternetAvailable()) {
                    launch = CoroutineScope(Dispatchers.IO).launch {
                        try {
                            val result = EasyRetrofitClientJD (1).service.getQuerySecurity()
                            if (result.code == 200) {
                                var login: Boolean
                                // A non-empty privacyPassword is cached under "pass". The saved
                                // "isHand" flag is forwarded to the password screen along with
                                // isCode true and formMain 1.
                                if (result.data != null && JDObjectUtils.isNotEmpty(result.data!!.privacyPassword)) {
                                    JDSharedPreUtils.getInstance().setParam("pass", result.data!!.privacyPassword)
                                    val intent = Intent(this@MainActivityZs, NumberPassJDActivity::class.java)
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    intent.putExtra("isCode", true)
                                    login = JDSharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                                    intent.putExtra("isHand", login)
                                    intent.putExtra("formMain", 1)
                                    startActivity(intent)
                                } else {
                                    // Without a password, both the cached "pass" and the "isHand"
                                    // flag are reset.
                                    JDSharedPreUtils.getInstance().setParam("pass", "")
                                    JDSharedPreUtils.getInstance().setParam("isHand", false)
                                }

                            } else {
                                // A non-200 reply either sends the user to login, when ToastUtils
                                // judges the token invalid, or shows the server's message.
                                if (ToastUtils.isTokenInvalid(result.code, result.message)) {
                                    ToastUtils.jumpToLogin(this@MainActivityZs)
                                } else {
                                    ToastUtils.showShort(result.message)
                                }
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

    override fun setLayoutId(): Int {
        return R.layout.activity_mains
    }

    override fun initData() {
    }
    /**
     * Sticky main-thread subscriber: the latest sticky FromLoginMsg arrives on registration and
     * later ones arrive as they are posted. The body does nothing with them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(wallMsg: JDFromLoginMsg) {
    }
}
