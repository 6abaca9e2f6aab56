/*
 * Builds the settings screen. It restores and saves a push flag in shared preferences, shows the
 * installed version name, and wires each row to a handler registered through
 * JDRxUtils.doubleClick. Most rows log a MobclickAgent event and then open another activity or a
 * web page through WebHelper. The version row starts a coroutine that posts an update request,
 * parses the returned JSON config into an update bean, compares versions, and then shows either a
 * VersionDialog or a toast. That coroutine's Job is kept in launch1 so that onDestroy can cancel
 * it.
 */
package com.cytaria.accounting.easy.ui.home.setting

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.Gson
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.UpdateInfoBean as JDUpdateInfoBean
import com.cytaria.accounting.easy.bean.UpdateRequest as JDUpdateRequest
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.mine.FeedbackEasyActivity as FeedbackJDActivity
import com.cytaria.accounting.easy.ui.mine.ProtectJDActivity
import com.cytaria.accounting.easy.ui.wb.WebHelper
import com.cytaria.accounting.easy.util.AppSizeUtils as JDAppSizeUtils
import com.cytaria.accounting.easy.util.AppUtils as JDAppUtils
import com.cytaria.accounting.easy.util.ChannelUtil as JDChannelUtil
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

import com.cytaria.accounting.easy.util.ToastUtils
import app.phone.dialog.VersionDialog

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.sdk27.coroutines.onCheckedChange

class SettingAllJDActivity : BaseJDActivity() {
    /**
     * Set only when the server reports a version that isUpdata accepts as newer, and stays null
     * otherwise.
     */
    private var versionDialog: VersionDialog? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_setting_all_jd
    }

    /**
     * Job of the latest update check. The coroutine runs on a standalone Main scope that is not
     * tied to the activity, so this reference is the only way onDestroy can cancel it.
     */
    private var launch1: Job? = null
    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
    }

    override fun initData() {
        // getParam returns an untyped value that is cast to Boolean, and it falls back to false
        // when isPush was never stored. The state is applied before the listener below is
        // attached, so restoring it does not write it back.
        findViewById<CheckBox>(R.id.iv_switch).isChecked =
            JDSharedPreUtils.getInstance().getParam("isPush", false) as Boolean
        findViewById<CheckBox>(R.id.iv_switch).apply {
            // Every toggle saves the new value at once under the same isPush key that is read
            // above.
            onCheckedChange { _, isChecked ->
                JDSharedPreUtils.getInstance().setParam("isPush", isChecked)
            }
        }

        // Flags 0 asks the package manager for the basic package info only, which is enough for
        // versionName.
        val packageInfo = this?.packageManager?.getPackageInfo(this?.packageName, 0)
        findViewById<TextView>(R.id.tv_code).text = packageInfo?.versionName
        findViewById<ConstraintLayout>(R.id.cl_version).apply {
            // The version row builds an update request for the version_message_info config key. It
            // queries the server only when isInternetAvailable returns true.
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllJDActivity, "jcgx")
                    val updateRequest = JDUpdateRequest().apply {
                        appSource = "jdjz"
                        channelName = JDChannelUtil.getChannel(this@SettingAllJDActivity)
                        configKey = "version_message_info"
                    }
                    // A false or null result skips the request and shows the network failure toast
                    // instead.
                    if (isInternetAvailable() == true) {
                        // Asks the server for the latest version and offers the update dialog if newer
                        launch1 = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val response =
                                    EasyRetrofitClientJD(1).service.getUpdate(updateRequest)
                                // A code of 200 with data, a non-empty configValue and status 1
                                // leads to a version comparison, while any other status reports up
                                // to date. An empty configValue or a non-200 code goes to
                                // checkLogin, which either sends the user to login or also reports
                                // up to date.
                                if (response.code == 200 && response?.data != null) {
                                    if (!response?.data?.configValue.isNullOrEmpty()) {
                                        // configValue is a JSON string nested inside the response,
                                        // and Gson maps it onto JDUpdateInfoBean.
                                        val updateInfoBean = Gson().fromJson(
                                            response?.data?.configValue,
                                            JDUpdateInfoBean::class.java
                                        )
                                        if (response?.data?.status == 1) {
                                            // A missing bean or versionId ends the coroutine
                                            // silently, with no toast at all.
                                            if (updateInfoBean == null || updateInfoBean.versionId == null) {
                                                return@launch
                                            }
                                            // Compares the installed version name with the
                                            // server's versionId. A true result offers the dialog,
                                            // and a false result shows the up-to-date toast.
                                            if (JDAppSizeUtils.isUpdata(
                                                    JDAppUtils.getAppVersionName(),
                                                    updateInfoBean.versionId!!
                                                )
                                            ) {
                                                // versionBody, downloadUrl and mustUpdate are
                                                // force-unwrapped here; a null in any of them throws
                                                // inside the try and its error is shown.
                                                versionDialog = VersionDialog(
                                                    this@SettingAllJDActivity,
                                                    updateInfoBean.versionId!!,
                                                    updateInfoBean.versionBody!!,
                                                    updateInfoBean.downloadUrl!!,
                                                    updateInfoBean.mustUpdate!!
                                                )
                                                versionDialog!!.show()
                                            } else {
                                                ToastUtils.show("您已是最新版本")
                                            }
                                        } else {
                                            ToastUtils.show("您已是最新版本")
                                        }

                                    } else {
                                        // Here the code is 200 but configValue is empty, so
                                        // checkLogin decides from the code and message whether the
                                        // user must log in again.
                                        if (ToastUtils.checkLogin(
                                                response.code,
                                                response.message
                                            )
                                        ) {
                                            ToastUtils.goLogin(this@SettingAllJDActivity)
                                        } else {
                                            ToastUtils.show("您已是最新版本")
                                        }
                                    }
                                } else {
                                    // A non-200 code goes through the same login check as an empty
                                    // configValue.
                                    if (ToastUtils.checkLogin(
                                            response.code, response.message
                                        )
                                    ) {
                                        ToastUtils.goLogin(this@SettingAllJDActivity)
                                    } else {
                                        ToastUtils.show("您已是最新版本")
                                    }
                                }
                            } catch (e: Exception) {
                                // Cancellation from onDestroy is rethrown so the coroutine ends
                                // quietly instead of toasting. Any other exception, such as a
                                // network or parsing error, is shown as its toString text.
                                if (e is CancellationException) throw e
                                ToastUtils.show(e.toString())
                            }
                        }
                    } else {
                        ToastUtils.show("网络连接失败")
                    }
                }
            })
        }

        findViewById<ConstraintLayout>(R.id.cl_permissions).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllJDActivity, "protect")
                    // Opens the permissions screen after logging the protect event.
                    startActivity(Intent(this@SettingAllJDActivity, ProtectJDActivity::class.java))
                }
            })
        }

        findViewById<ConstraintLayout>(R.id.cl_pass).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    // The password screen opens only for a logged-in user, and the password event
                    // is logged only in that case, after the activity starts.
                    if (ToastUtils.isLogin()) {
                        startActivity(
                            Intent(
                                this@SettingAllJDActivity,
                                PasswordJDActivity::class.java
                            )
                        )
                        MobclickAgent.onEvent(this@SettingAllJDActivity, "password")
                    } else {
                        ToastUtils.show("请先登录")
                    }
                }
            })
        }

        findViewById<ConstraintLayout>(R.id.cl_help).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllJDActivity, "help")
                    // Help passes a full web address and 3 as the last argument, while the
                    // agreement rows below pass a key name and 0.
                    WebHelper.showWeb(
                        this@SettingAllJDActivity,
                        "https://h5.app.example/agreement/jdjz/help.html",
                        "帮助",
                        3
                    )
                }
            })
        }

        // Opens the feedback screen, imported under the FeedbackJDActivity alias, after logging
        // the feedback event.
        findViewById<ConstraintLayout>(R.id.cl_opinion).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllJDActivity, "feedback")
                    startActivity(
                        Intent(
                            this@SettingAllJDActivity,
                            FeedbackJDActivity::class.java
                        )
                    )
                }
            })
        }

        // The agreement rows hand WebHelper a key such as user_agreement rather than an address,
        // together with a title and 0 as the last argument.
        findViewById<ConstraintLayout>(R.id.rl_xy).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllJDActivity, "user_agreement")
                    WebHelper.showWeb(
                        this@SettingAllJDActivity,
                        "user_agreement",
                        "用户协议",
                        0
                    )
                }
            })
        }

        // Same pattern as the user agreement row, using the privacy_agreement key and its own
        // event name.
        findViewById<ConstraintLayout>(R.id.cl_privacy).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    MobclickAgent.onEvent(this@SettingAllJDActivity, "privacy")
                    WebHelper.showWeb(
                        this@SettingAllJDActivity,
                        "privacy_agreement",
                        "隐私协议",
                        0
                    )
                }
            })
        }
        findViewById<RelativeLayout>(R.id.rl_sdk).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    // Unlike the rows above, this row and the next send no analytics event and use
                    // the three-argument WebHelper.showWeb overload.
                    WebHelper.showWeb(
                        this@SettingAllJDActivity,
                        "sdk_list_agreement",
                        "第三方SDK列表"
                    )
                }
            })
        }
        findViewById<RelativeLayout>(R.id.rl_detailed).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    WebHelper.showWeb(
                        this@SettingAllJDActivity,
                        "detailed_list_agreement",
                        "收集个人信息明示清单"
                    )
                }
            })
        }

        // The back button closes the screen, after which onDestroy cancels any update check still
        // running.
        findViewById<ImageView>(R.id.iv_back).apply {
            JDRxUtils.doubleClick(this, object : JDRxUtils.OnEvent {
                override fun onEventClick() {
                    finish()
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending update check before it can show a dialog or toast over
        // the destroyed activity. A null job means no check was ever started.
        launch1?.cancel()
    }
}
