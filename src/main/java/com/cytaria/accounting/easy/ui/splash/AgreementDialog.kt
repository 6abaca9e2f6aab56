/*
 * Shows a consent dialog that the user cannot close by tapping outside it. Its text holds two
 * tappable, underlined titles that open the privacy policy and the user agreement as web pages
 * through Helper and WebHelper. Callers use showAgreementDialog, which sets the callback and owner
 * activity before show(). onCreate then inflates the layout, and initView wires the text and
 * buttons. Agree reports onAgree and dismisses, cancel reports onDelay only, and Back finishes the
 * owner activity.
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
import com.cytaria.accounting.easy.util.SpanUtils
import kotlinx.android.synthetic.main.layout_agreement_dialog.*

/**
 * 用户隐私保护以及条款协议弹框
 */
class AgreementDialog : Dialog {
    // Null until setCallBack runs, and both button listeners dereference it with !!, so it must be
    // set before the dialog is shown.
    private var mCallBack: AgreementCallBack? = null
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)


    private fun initView() {
        // A transparent highlight keeps a tapped link from being painted with a coloured press
        // background.
        tv_agreement.highlightColor = Color.TRANSPARENT
        // The two bracketed titles get the link colour and a click span, and plain sentences are
        // joined around them.
        SpanUtils.with<TextView>(tv_agreement).append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读") //协议
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    //隐私政策
                    Helper.showPrivacy(context)
                }

                // super applies the paint's theme link colour and underline, so the fixed colour
                // is assigned afterwards to override it.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true //设置有下划线
                }
            })
            .append("和")
            .append("《用户服务协议》")
            .setForegroundColor(Color.parseColor("#48C9E6"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    //用户服务协议
                    Helper.showAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#48C9E6")
                    ds.isUnderlineText = true //设置有下划线
                }
            })
            .append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
            .create()

        // The dialog is not dismissed here, so it stays up until the callback ends the screen, as
        // the splash does by finishing.
        tv_cancel.setOnClickListener {
            mCallBack!!.onDelay()
        }

        // The callback runs before dismiss, so it can record consent while the dialog is still
        // showing.
        tv_agree.setOnClickListener {
            mCallBack!!.onAgree()
            this.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_agreement_dialog) //布局文件
        setCanceledOnTouchOutside(false)
        // A fully transparent window background lets only the layout's own background show.
        window!!.setBackgroundDrawable(ColorDrawable(0))
        // Stretches the dialog to full width, with height fitting its content.
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // Runs after setContentView, because the synthetic view fields need the inflated layout.
        initView()
    }

    // Returning true for every key means Back never dismisses the dialog. Back instead finishes
    // the owner activity when one is set.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }


    fun setCallBack(mCallBack: AgreementCallBack?) {
        this.mCallBack = mCallBack
    }

    interface AgreementCallBack {
        fun onAgree()
        fun onDelay()
    }

    // The keys passed here are the same strings SplashEasyActivity uses to store the fetched
    // agreement URLs in MmkvUtil.
    object Helper {

        /** 显示用户协议 */
        fun showAgreement(context: Context) {
            WebHelper.showWeb(context,"user_agreement","用户协议",1)
        }

        /** 显示隐私协议 */
        fun showPrivacy(context: Context) {
            WebHelper.showWeb(context,"privacy_agreement","隐私协议",1)
        }
    }

    companion object {
        /**
         * With a null activity nothing is shown. Otherwise the activity becomes the owner, so Back
         * can finish it.
         */
        fun showAgreementDialog(activity:Activity?,back:AgreementCallBack?){
            val dialog = activity?.let { it -> AgreementDialog(it) }
            if (dialog != null) {
                dialog.setCallBack(back)
                dialog.ownerActivity = activity!!
                dialog.show()
            }
        }
    }
}
