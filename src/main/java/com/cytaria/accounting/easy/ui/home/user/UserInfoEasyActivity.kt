/*
 * Shows the signed-in user's profile and lets them rename, sign out or open the
 * account-cancellation screen. initView fills the name, avatar and id from the user cached in
 * UserManager. initData wires three taps through RxUtils.doubleClick. Renaming and signing out
 * each confirm in a dialog and then call the API in a coroutine on the main dispatcher. Their Jobs
 * are kept in launch and launch1 so onDestroy can cancel them. Result code 1000 is used both to
 * hand the new name back to the caller and, when it comes back from the cancellation screen, to
 * close this one.
 */
package com.cytaria.accounting.easy.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.ChangeNameBean
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.CornerTransform
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager
import com.cytaria.accounting.easy.ui.home.user.LogoutAccount1JDActivity as LogoutAccount1EasyActivity
import app.phone.dialog.InputNameDialog as ChangeNameDialog
import app.phone.dialog.HintDialog as ExitLoginDialog

class UserInfoEasyActivity : BaseEasyActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_user_info
    }

    /**
     * Multiplies dp by screen density and adds 0.5 so that truncating the result to an int rounds
     * it to the nearest pixel. The Float itself is returned unrounded, e.g. 90 dp at density 3.0
     * gives 270.5.
     */
    fun dip2px(dip: Int): Float {
        val resources = this.resources
        val displayMetrics = resources.displayMetrics
        return dip * displayMetrics.density + 0.5f
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_name), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val changeNameDialog = ChangeNameDialog(this@UserInfoEasyActivity)
                changeNameDialog.setOnSureListener(object : ChangeNameDialog.OnSureListener {
                    override fun sure(name: String) {
                        MobclickAgent.onEvent(this@UserInfoEasyActivity, "changeName")
                        val bean = ChangeNameBean()
                        bean.nickname = name
                        // An empty name sends nothing and gives no feedback; the dialog simply
                        // closes.
                        if (name.isNotEmpty()) {
                            if (isInternetAvailable()) {
                                // The Job is stored in launch so onDestroy can cancel it. A second
                                // rename while one is still running overwrites the field, leaving
                                // only the newer Job cancellable.
                                launch = CoroutineScope(Dispatchers.Main).launch {
                                    try {
                                        val apiService = EasyRetrofitClient(1).service
                                        val baseResp = apiService.putChangeName(bean)
                                        // The progress dialog is dismissed before the result is
                                        // checked, so it closes on both success and server error.
                                        dismissProgressDialog()
                                        if (baseResp.code == 200) {
                                            ToastUtils.showToast("修改成功")
                                            val findViewById = findViewById<TextView>(R.id.tv_name)
                                            findViewById.setText(name)
                                            // The activity's own launch intent is reused as the
                                            // result data, carrying the new name under "name" with
                                            // result code 1000.
                                            intent.putExtra("name", name)
                                            setResult(1000, intent)
                                        } else {
                                            // 检查是否为登录过期，如果是则跳转登录
                                            if (ToastUtils.isLoginExpired(baseResp.code, baseResp.message)) {
                                                ToastUtils.goLogin(this@UserInfoEasyActivity)
                                            } else {
                                                ToastUtils.showToast(baseResp.message)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        dismissProgressDialog()
                                        // Any exception, including network failures, is shown to
                                        // the user as its raw toString text.
                                        ToastUtils.showToast(e.toString())
                                    }
                                }
                            } else {
                                dismissProgressDialog()
                                ToastUtils.showToast("网络连接失败")
                            }
                        }
                    }
                })
                changeNameDialog.show()
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_exit_login), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val exitLoginDialog = ExitLoginDialog(
                    this@UserInfoEasyActivity,
                    "退出后不会删除任何历史数据，下次登录依然可以使用本账号，但记账提醒需要登录后重新设定"
                )
                exitLoginDialog.sureListener = (object : ExitLoginDialog.SureListener {
                    override fun sure() {
                        MobclickAgent.onEvent(this@UserInfoEasyActivity, "exitLogin")
                        // The stored token, or an empty string when none is saved, is the only
                        // entry sent to outAccount.
                        val map = mutableMapOf<String, String>()
                        val string = SPUtils.getInstance().getString("token", "")
                        map["token"] = string
                        if (isInternetAvailable()) {
                            // Runs like the rename call, but its Job is kept in launch1 so both
                            // can be cancelled independently.
                            launch1 = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val apiService = EasyRetrofitClient(1).service
                                    val baseResp = apiService.outAccount(map)
                                    dismissProgressDialog()
                                    if (baseResp.code == 200) {
                                        // The order is: clear the saved phone, store the token the
                                        // server returns, replace the cached user, broadcast
                                        // FromLoginMsg(-1), wipe SharedPreUtils data, then close
                                        // the screen.
                                        MmkvUtil.set("phone", "")
                                        // If the response has no data, data!! throws a
                                        // NullPointerException. The catch below turns it into a
                                        // toast, and by then the phone has already been cleared.
                                        SPUtils.getInstance().put("token",baseResp.data!!.token)
                                        UserManager.getInstance().user = baseResp.data
                                        EventBus.getDefault().post(FromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData();
                                        ToastUtils.showLogoutSuccess()
                                        finish()
                                    } else {
                                        // 检查是否为登录过期，如果是则跳转登录
                                        if (ToastUtils.isLoginExpired(baseResp.code, baseResp.message)) {
                                            ToastUtils.goLogin(this@UserInfoEasyActivity)
                                        } else {
                                            ToastUtils.showToast(baseResp.message)
                                        }
                                    }
                                } catch (e: Exception) {
                                    dismissProgressDialog()
                                    ToastUtils.showToast(e.toString())
                                }
                            }
                        } else {
                            dismissProgressDialog()
                            ToastUtils.showToast("网络连接失败")
                        }
                    }
                })
                exitLoginDialog.show()
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_logout_account), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Request code 1000 is not checked in onActivityResult; only the result code
                // decides what happens.
                startActivityForResult(
                    Intent(this@UserInfoEasyActivity,LogoutAccount1EasyActivity::class.java),
                    1000
                )
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        MobclickAgent.onEvent(this,"userInfo")
        // With no cached user, the name, avatar and id keep whatever the layout sets.
        if (UserManager.getInstance().getUser()!=null){
            val user = UserManager.getInstance().getUser()
            // The phone number is shown first and replaced by the nickname when one exists, so
            // users without a nickname see their number.
            findViewById<TextView>(R.id.tv_name).setText(user.phoneNumber)
            user.nickname?.let {
                findViewById<TextView>(R.id.tv_name).setText(it)
            }
            user.headPicture?.let {
                if (it.isNotEmpty()){
                    // The transform is built from dip2px(90), e.g. 270.5 at density 3.0; an empty
                    // headPicture string skips loading entirely.
                    var cornerTransform = CornerTransform(this@UserInfoEasyActivity, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)
                    Glide.with(this@UserInfoEasyActivity)
                        .load(it)
                        .transform(cornerTransform)
                        .into(findViewById<ImageView>(R.id.iv_hea))
                }
            }
            // toString is applied to id before setText, so the id is always displayed as text.
            findViewById<TextView>(R.id.tv_id).setText(user.id.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child result of 1000 closes this screen too, whatever the request code. For example,
        // the cancellation screen returning 1000 sends the user back past the profile.
        if (resultCode == 1000) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the coroutines started in initData from updating views or calling
        // finish after the activity is gone. Either Job may still be null if its action was never
        // used.
        launch?.cancel()
        launch1?.cancel()
    }

    /**
     * Holds the rename coroutine and stays null until the first rename with a non-empty name and a
     * network connection.
     */
    var launch: Job? = null
    /**
     * Holds the sign-out coroutine and is set only when the user confirms the exit dialog with a
     * network connection.
     */
    var launch1: Job? = null
}
