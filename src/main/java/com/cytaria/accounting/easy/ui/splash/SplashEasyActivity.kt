/*
 * Starts a background fetch of agreement URLs, then goes on either directly or after the user
 * consents in AgreementDialog. Consent is saved in AgreementStore, and only then is Umeng
 * analytics initialised. next() posts mGoMainTask two seconds ahead on mHandler, and onDestroy
 * cancels it. When the task runs, toHome opens MainEasyActivity and closes the splash.
 */
package com.cytaria.accounting.easy.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.ui.MainEasyActivity
import com.cytaria.accounting.easy.ui.base.BaseVMActivity as BaseVMEasyActivity
import com.cytaria.accounting.easy.util.ActivityStartUtil
import com.cytaria.accounting.easy.util.AgreementStore
import com.cytaria.accounting.easy.util.ChannelUtil
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.vm.SplashViewModel
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashEasyActivity : BaseVMEasyActivity<SplashViewModel>() {


    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.activyt_splash_lauout
    }

    override fun initVM(): SplashViewModel {
        return createViewModel(this, SplashViewModel::class, null, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Fire-and-forget: the fetch only writes to storage and never blocks or changes the flow
        // below.
        getAgreementList()
        if (AgreementStore.isAgreed()) {
            next()
        } else {
            // 协议弹框时不初始化友盟，用户同意后再init
            AgreementDialog.showAgreementDialog(this,object :AgreementDialog.AgreementCallBack{
                override fun onAgree() {
                    AgreementStore.setAgreed(true)
                    initUM()
                }

                // Declining ends the splash, which also removes the dialog with it.
                override fun onDelay() {
                    finish()
                }
            })
        }
    }

    private fun getAgreementList() {
        // Runs on the IO dispatcher. Any exception is swallowed, leaving the stored URLs as they
        // were.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val request = EasyRetrofitClient(1).service
                var result = request.getAgreementConfig()
                // Only a 200 code with non-null data is used. Any other response writes nothing.
                if (result.code == 200 && result.data != null) {
                    val agreementEntries = result.data!!
                    for (agreementEntry in agreementEntries) {
                        // Type 1 maps to the privacy key and type 2 to the user key. Null entries
                        // and other types are skipped, and a later entry of the same type
                        // overwrites an earlier one.
                        if (agreementEntry?.protocolType == 1) {
                            MmkvUtil.set("privacy_agreement",agreementEntry.protocolUrl)
                        }
                        if (agreementEntry?.protocolType == 2) {
                            MmkvUtil.set("user_agreement",agreementEntry.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 初始化友盟
     */
    private fun initUM() {
        // preInit runs before init, and both receive the same channel from ChannelUtil.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", ChannelUtil.getChannel(this))
        UMConfigure.init(
            this,
            "YOUR_UMENG_APP_KEY",
            ChannelUtil.getChannel(this),
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)

        // The two-second delay to home starts only after analytics is set up.
        next()
    }

    override fun startObserve() {
    }
    /**
     * This is a no-arg Handler bound to the creating thread's looper. onDestroy removes
     * mGoMainTask, so it does not fire once the splash is left early.
     */
    val mHandler = Handler()
    /**
     * Held in a field so onDestroy can remove this exact instance.
     */
    val mGoMainTask: Runnable = object : Runnable {
        override fun run() {
            toHome()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacks(mGoMainTask)
    }

    fun next() {
        // Each call posts one more run, so calling next twice would open the home screen twice.
        mHandler.postDelayed(mGoMainTask, 2000)
    }

    override fun onResume() {
        super.onResume()
        ActivityStartUtil.cancle(this)
    }

    fun toHome() {
        val intent = Intent(this, MainEasyActivity::class.java)
        // CLEAR_TOP plus finish() leaves the splash out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("type",1)
        startActivity(intent)
        finish()
    }

}
