/*
 * Presents a privacy-consent dialog whose text links to two web pages and whose buttons report the
 * user's choice through AgreementCallBack. showAgreementDialog builds the dialog, attaches the
 * callback and the owner activity, then shows it. onCreate sizes a transparent, full-width window,
 * and initView builds the linked text and the button handlers. Touches outside the dialog do not
 * cancel it, and the back key finishes the owner activity instead. Of the dialog's own handlers,
 * only the agree button dismisses it.
 */
package com.cytaria.accounting.easy.ui.splash

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.wb.WebHelper
import com.cytaria.accounting.easy.util.SpanUtils as JDSpanUtils
import com.umeng.analytics.MobclickAgent

/**
 * 隐私协议
 */
class JDAgreementDialog : Dialog {
    /**
     * onDelay fires from the cancel button and leaves the dialog open. onAgree fires just before
     * the dialog dismisses itself.
     */
    interface AgreementCallBack {
        fun onDelay()
        fun onAgree()
    }

    companion object {
        /**
         * A non-null activity is required, because a null one makes the owner assignment throw.
         */
        fun showAgreementDialog(activity: Activity?, callBack: AgreementCallBack?) {
            val dialog = activity?.let { JDAgreementDialog(it) }
            dialog?.setCallBack(callBack)
            // The owner is what the back-key handler finishes.
            dialog?.ownerActivity = activity!!
            dialog?.show()
        }
    }

    /**
     * This must be set before either button is tapped, because both click handlers dereference it
     * with !!.
     */
    private var mCallBack: AgreementCallBack? = null

    constructor(context: Context) : super(context) {}
    constructor(context: Context, themeResId: Int) : super(context, themeResId) {}

    fun setCallBack(mCallBack: AgreementCallBack?) {
        this.mCallBack = mCallBack
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement_layout)
        setCanceledOnTouchOutside(false)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT)
        initView()
    }

    /**
     * Returns true for every key, so key-downs are consumed here. Back closes the owner activity,
     * and any other key does nothing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val ownerActivityTmp = ownerActivity
            ownerActivityTmp?.finish()
        }
        return true
    }

    private fun initView() {
        // A transparent highlight stops a tapped link from showing a colored background.
        findViewById<TextView>(R.id.tv_agreement)!!.highlightColor = Color.TRANSPARENT
        // The message is appended in order: lead-in, privacy link, connector, agreement link, then
        // the closing sentence.
        JDSpanUtils.with(findViewById(R.id.tv_agreement))
            .append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Records the analytics event before opening the page.
                    MobclickAgent.onEvent(context, "privacy")
                    Helper.showPrivacy(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Repaints the link in the same color as its foreground span and forces an
                    // underline.
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("和")
            .append("《用户服务协议》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    MobclickAgent.onEvent(context, "user_agreement")
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { v: View? -> mCallBack!!.onDelay() }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener { v: View? ->
            mCallBack!!.onAgree()
            dismiss()
        }
    }

    /**
     * Maps each link to a WebHelper page key and title. Both links pass the same final argument.
     */
    object Helper {
        fun showAgreement(context: Context) {
            WebHelper.showWeb(context, "user_agreement", "用户协议", 1)
        }

        fun showPrivacy(context: Context) {
            WebHelper.showWeb(context, "privacy_agreement", "隐私协议", 1)
        }
    }
}
