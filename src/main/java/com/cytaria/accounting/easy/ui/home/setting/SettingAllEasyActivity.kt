/*
 * Builds the settings screen: a push toggle saved in shared preferences, the installed version
 * name, and tappable rows that open other screens or web pages. Each row's handler is registered
 * through RxUtils.doubleClick inside initData. The version row starts a coroutine that asks the
 * server for update config, parses its JSON value with Gson, and either shows an update dialog or
 * a toast. That coroutine's Job is kept in launch1 so onDestroy can cancel it, and the dialog is
 * kept in versionDialog.
 */
package com.cytaria.accounting.easy.ui.home.setting

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.Gson
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.UpdateInfoBean
import com.cytaria.accounting.easy.bean.UpdateRequest
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.ui.mine.FeedbackEasyActivity
import com.cytaria.accounting.easy.ui.mine.ProtectJDActivity as ProtectEasyActivity
import com.cytaria.accounting.easy.ui.wb.WebHelper
import com.cytaria.accounting.easy.util.AppSizeUtils
import com.cytaria.accounting.easy.util.AppUtils
import com.cytaria.accounting.easy.util.ChannelUtil
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import app.phone.dialog.VersionDialog as UpdateDialog
import com.cytaria.accounting.easy.util.ToastUtils

class SettingAllEasyActivity : BaseEasyActivity() {

    /**
     * Set only when the server reports a version that AppSizeUtils.isUpdata accepts as newer;
     * stays null otherwise.
     */
    var versionDialog: UpdateDialog? = null
    /**
     * Holds the most recent update-check Job; a second tap replaces the reference, so onDestroy
     * cancels only the latest one.
     */
    var launch1: Job? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_setting_easy
    }

    override fun initData() {

        // The stored "isPush" flag defaults to false when nothing is saved; the cast to Boolean
        // assumes the preference was written as a Boolean, as the listener below does.
        findViewById<CheckBox>(R.id.iv_switch).isChecked =
            SharedPreUtils.getInstance()
                .getParam("isPush", false) as Boolean


        // Attached after the initial isChecked assignment, so restoring the saved state does not
        // write the same value back; from here on every toggle persists immediately.
        findViewById<CheckBox>(R.id.iv_switch).onCheckedChange { _, b ->
            SharedPreUtils.getInstance().setParam("isPush", b)

        }


        /**
         *   手机包
         */
        val packageInfo = packageManager.getPackageInfo(packageName, 0)

        // Shows versionName from the package manager, while the update check below compares
        // against AppUtils.getAppVersionName().
        findViewById<TextView>(R.id.tv_code).text = packageInfo.versionName

        RxUtils.doubleClick(
            findViewById(R.id.cl_version),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "jcgx")
                    // The request carries a fixed app source, the build channel from ChannelUtil,
                    // and the config key whose value holds the update JSON.
                    val appRequestEasyUpdate = UpdateRequest()

                    appRequestEasyUpdate
                        .apply {

                            appSource = "jdjz"
                            channelName = ChannelUtil.getChannel(this@SettingAllEasyActivity)
                            configKey = "version_message_info"
                        }
                    // Connectivity is checked before any coroutine starts; when offline the user
                    // gets a network-failure toast and launch1 keeps its previous value.
                    if (isInternetAvailable()) {
                        // This scope lives on the main dispatcher and is not tied to the activity
                        // lifecycle. The Job is kept in launch1, which onDestroy cancels.
                        launch1 = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                // getUpdate is called straight inside the Main coroutine, so its
                                // result is handled on the main thread, which the toasts and
                                // dialog below rely on.
                                var appRequestEasy = EasyRetrofitClient(
                                    1
                                ).service.getUpdate(appRequestEasyUpdate)

                                appRequestEasy.also {

                                    val appResponse = it.data
                                    // All three must hold before parsing: success code 200, a
                                    // non-null data object, and a non-empty configValue string;
                                    // any failure falls to the token or "latest version" branch.
                                    if (it.code == 200 && appResponse != null && !appResponse.configValue.isNullOrEmpty()) {
                                        val updateBean =
                                            Gson().fromJson<UpdateInfoBean>(
                                                appResponse.configValue,
                                                UpdateInfoBean::class.java
                                            )

                                        // A status other than 1 is treated as "no update offered",
                                        // regardless of what configValue contains.
                                        if (appResponse.status==1) {
                                            if (updateBean!=null&&updateBean.versionId != null) {
                                                // Passes the installed version name and the server's
                                                // versionId to AppSizeUtils.isUpdata; a true result
                                                // shows the dialog, false reports that the app is
                                                // already up to date.
                                                if (AppSizeUtils.isUpdata(AppUtils.getAppVersionName(), updateBean.versionId!!)) {
                                                    // The !! on versionBody, downloadUrl and mustUpdate
                                                    // throw if the server leaves any of them out. The
                                                    // catch below then shows that error.
                                                    versionDialog = UpdateDialog(
                                                        this@SettingAllEasyActivity,
                                                        updateBean.versionId!!,
                                                        updateBean.versionBody!!,
                                                        updateBean.downloadUrl!!,
                                                        updateBean.mustUpdate!!
                                                    )
                                                    versionDialog!!.show()
                                                }else{
                                                    ToastUtils.showShort("您已是最新版本")
                                                }
                                            }
                                        }else{
                                            ToastUtils.showShort("您已是最新版本")
                                        }



                                    } else {
                                        // On a failed response, a code and message that
                                        // ToastUtils.isTokenInvalid accepts send the user to login
                                        // instead of showing the up-to-date toast.
                                        if (ToastUtils.isTokenInvalid(it.code, it.message)){
                                            ToastUtils.gotoLogin(this@SettingAllEasyActivity)
                                        }else{
                                            ToastUtils.showShort("您已是最新版本")
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Rethrowing keeps cancellation from onDestroy from being shown to
                                // the user as an error toast.
                                if (e is CancellationException) throw e
                                // Any other exception, including JSON parse errors from Gson, is
                                // shown as its toString text.
                                ToastUtils.showShort(e.toString())
                            }


                        }
                    } else {
                        ToastUtils.showShort("网络连接失败")
                    }
                }
            })
        // Opens the permissions screen after logging the "protect" analytics event.
        RxUtils.doubleClick(
            findViewById(R.id.cl_permissions),
            object : RxUtils.OnEvent {
                override fun onEventClick() {

                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "protect");
                    startActivity(
                        Intent(
                            this@SettingAllEasyActivity,
                            ProtectEasyActivity::class.java
                        )
                    )
                }
            })

        RxUtils.doubleClick(
            findViewById(R.id.cl_pass),
            object : RxUtils.OnEvent {
                override fun onEventClick() {


                    // The password screen opens only for a logged-in user; otherwise a "please log
                    // in first" toast is shown and no event is logged.
                    if (ToastUtils.isLogin()) {
                        startActivity(Intent(this@SettingAllEasyActivity, PasswordEasyActivity::class.java))
                        MobclickAgent.onEvent(this@SettingAllEasyActivity, "password");
                    } else {
                        ToastUtils.showShort("请先登录")
                    }


                }
            })

        RxUtils.doubleClick(
            findViewById(R.id.cl_help),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "help");

                    // Unlike the agreement rows, this one passes a full URL with a trailing mode
                    // argument of 3.
                    WebHelper.showWeb(
                        this@SettingAllEasyActivity,
                        "https://h5.app.example/agreement/jdjz/help.html",
                        "帮助",3
                    )
                }
            })

        RxUtils.doubleClick(
            findViewById(R.id.cl_opinion),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "feedback");
                    startActivity(
                        Intent(
                            this@SettingAllEasyActivity,
                            FeedbackEasyActivity::class.java
                        )
                    )
                }
            })

        RxUtils.doubleClick(
            findViewById(R.id.rl_xy),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "user_agreement");
                    // Passes a key string rather than a URL, with mode 0; WebHelper.showWeb
                    // resolves what it shows.
                    WebHelper.showWeb(
                        this@SettingAllEasyActivity,
                        "user_agreement",
                        "用户协议",0
                    )
                }
            })

        RxUtils.doubleClick(
            findViewById(R.id.cl_privacy),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "privacy");
                    WebHelper.showWeb(
                        this@SettingAllEasyActivity,
                        "privacy_agreement",
                        "隐私协议",0
                    )
                }
            })

        RxUtils.doubleClick(
            findViewById(R.id.rl_sdk),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // Uses the three-argument showWeb form with no mode value, and, like the next
                    // row, logs no analytics event.
                    WebHelper.showWeb(
                        this@SettingAllEasyActivity,
                        "sdk_list_agreement",
                        "第三方SDK列表"
                    )
                }
            }
        )

        RxUtils.doubleClick(
            findViewById(R.id.rl_detailed),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    WebHelper.showWeb(
                        this@SettingAllEasyActivity,
                        "detailed_list_agreement",
                        "收集个人信息明示清单"
                    )
                }
            }
        )

        RxUtils.doubleClick(
            findViewById(R.id.iv_back),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    // The back button simply finishes the activity; onDestroy then cancels any
                    // pending update check.
                    finish()
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Pads the top bar so it sits below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))

    }


    override fun onDestroy() {
        super.onDestroy()
        // Cancelling after super.onDestroy stops a pending update check from showing a dialog or
        // toast for a destroyed activity.
        launch1?.cancel()
    }
}
