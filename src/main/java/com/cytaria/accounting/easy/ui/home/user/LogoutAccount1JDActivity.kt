/*
 * Runs the first step of account cancellation: the user must tick an agreement checkbox before the
 * next button opens LogoutAccount2JDActivity for a result. The checkbox state sets the next
 * button's look: the enabled drawable and white text when checked, the disabled drawable and grey
 * text when not. When the second step returns result code 1000, this screen returns the same code
 * and closes, so the cancellation flow unwinds back to whoever launched it.
 */
package com.cytaria.accounting.easy.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.wb.WebHelper
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil

import com.cytaria.accounting.easy.util.ViewUtils
import com.cytaria.accounting.easy.util.ToastUtils

class LogoutAccount1JDActivity : BaseJDActivity()  {

    override fun setLayoutId(): Int {
        return R.layout.activity_logout_account1
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // Tapping anywhere on the agreement row flips the checkbox. Each branch sets the style for
        // the state the box is moving to. For example, a checked box becomes unchecked and gets
        // the disabled drawable and grey text.
        findViewById<LinearLayout>(R.id.ll_select_agree).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View?) {
                if (findViewById<CheckBox>(R.id.cb_select_agree).isChecked()) {
                    findViewById<CheckBox>(R.id.cb_select_agree).setChecked(
                        !findViewById<CheckBox>(
                            R.id.cb_select_agree
                        ).isChecked()
                    )
                    ViewUtils.setBackgroundDrawable(
                        findViewById<TextView>(R.id.tv_next),
                        resources.getDrawable(R.drawable.shape_btn_round_6_7_disable)
                    )
                    ViewUtils.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.c_BBBBBB));
                } else {
                    findViewById<CheckBox>(R.id.cb_select_agree).setChecked(
                        !findViewById<CheckBox>(
                            R.id.cb_select_agree
                        ).isChecked()
                    )
                    ViewUtils.setBackgroundDrawable(
                        findViewById<TextView>(R.id.tv_next),
                        resources.getDrawable(R.drawable.shape_btn_round_6_7)
                    )
                    ViewUtils.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.white));
                }
            }
        })
        // Covers taps on the checkbox itself, which bypass the row's listener. The row's
        // setChecked calls also fire this listener, which applies the same style as the row's
        // branch.
        findViewById<CheckBox>(R.id.cb_select_agree).setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isCheck: Boolean) {
                if (isCheck) {
                    ViewUtils.setBackgroundDrawable(
                        findViewById<TextView>(R.id.tv_next),
                        resources.getDrawable(R.drawable.shape_btn_round_6_7)
                    )
                    ViewUtils.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.white));
                } else {
                    ViewUtils.setBackgroundDrawable(
                        findViewById<TextView>(R.id.tv_next),
                        resources.getDrawable(R.drawable.shape_btn_round_6_7_disable)
                    )
                    ViewUtils.setTextColor(findViewById<TextView>(R.id.tv_next), resources.getColor(R.color.c_BBBBBB));
                }
            }
        })
        // The next button is only styled as disabled and still takes clicks, so the checkbox is
        // checked again here before moving on.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_next),object : JDRxUtils.OnEvent{
            override fun onEventClick() {
                if(findViewById<CheckBox>(R.id.cb_select_agree).isChecked){
                    // Request code 1000 marks the launch of the second step. onActivityResult does
                    // not check it and reacts only to the result code.
                    startActivityForResult(
                        Intent(
                            this@LogoutAccount1JDActivity,
                            LogoutAccount2JDActivity::class.java
                        ), 1000)
                }else{
                    // When the box is unticked, no screen opens; a toast asks the user to read and
                    // agree to the cancellation agreement first.
                    ToastUtils.showToast("请先阅读并同意注销协议")
                }
            }
        })
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_agreement),object : JDRxUtils.OnEvent{
            override fun onEventClick() {
                // Opens the cancellation agreement page through WebHelper, with the page title as
                // the third argument.
                WebHelper.showWeb(this@LogoutAccount1JDActivity, "https://h5.company.example/agreement/app/logoff.html", "注销协议", 3)
            }
        })
    }

    override fun initView(bundle: Bundle?) {
        // Pads the title bar so it sits below the status bar, and switches the status bar to dark
        // mode.
        JDStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        JDStatusBarUtil.darkMode(this,true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The next step reports 1000 when it is done; pass it on and close this step too.
        if (resultCode == 1000){
            // Passes back this activity's own launching intent as the result data.
            setResult(1000,intent)
            finish()
        }
    }
}
