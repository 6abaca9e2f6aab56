/*
 * Collects user feedback and sends it through FeedbackViewModel. A radio group stores a category
 * code in feedbackType and recolors the four options. A watcher on the idea field warns at 200
 * characters. The commit button validates the phone number and content, then builds a FeedbackBean
 * and hands it to the view model. startObserve listens on feedbackResult, toasts each message and
 * closes the screen. A separate link opens a contact dialog whose copy button puts a fixed number
 * on the clipboard.
 */
package com.cytaria.accounting.easy.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.RegexUtils
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.FeedbackBean
import com.cytaria.accounting.easy.ui.base.BaseVMActivity as BaseVMEasyActivity
import com.cytaria.accounting.easy.util.AppUtils
import com.cytaria.accounting.easy.util.DeviceUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.StringUtils
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.vm.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackEasyActivity : BaseVMEasyActivity<FeedbackViewModel>() {

    /**
     * Created on the first showContact call and reused afterwards, so repeated taps show the same
     * Dialog instance.
     */
    var mDialog: Dialog? = null
    /**
     * Category code sent with the feedback: 1, 2, 3 or 99, depending on the checked button. It
     * starts at 1, matching the rb_jy branch, so that category is sent if the selection never
     * changes.
     */
    var feedbackType: Int = 1

    override fun initData() {
    }

    // 弹出联系方式对话框
    private fun showContact() {
        if (null == mDialog) {
            mDialog = Dialog(this, 2131689704)
        }
        // The layout is set and the listeners are bound again on every call, so each showing uses
        // freshly inflated views and handlers.
        mDialog!!.setContentView(2131427417)
        mDialog!!.findViewById<View>(R.id.tv_know).setOnClickListener {
            mDialog!!.dismiss()
        }
        // Copies the fixed contact string to the system clipboard under the label "Label" and
        // confirms with a toast. The dialog stays open until the user taps tv_know or outside it.
        mDialog!!.findViewById<View>(R.id.tv_fuzhi).setOnClickListener {
            val cm = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val mClipData = ClipData.newPlainText("Label", "1234567890")
            cm.setPrimaryClip(mClipData)
            Toast.makeText(this@FeedbackEasyActivity.getApplication(), "复制成功", Toast.LENGTH_SHORT)
                .show()
        }
        mDialog!!.setCanceledOnTouchOutside(true)
        mDialog!!.show()
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        var et_idea = findViewById<EditText>(R.id.et_idea)
        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val et_idea = findViewById<EditText>(R.id.et_idea)
                // Checks the field's whole length after each change, not the inserted count.
                // Typing the 200th character toasts, and each further edit that leaves 200 or more
                // toasts again. The warning does not block input.
                if (et_idea.text.length >= 200) {
                    ToastUtils.showShort("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

        })

        val et_phone = findViewById<EditText>(R.id.et_phone)
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })


        // Each branch sets feedbackType and gives the checked button one color and the other three
        // a second color. An unmatched id changes neither the code nor the colors.
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034174))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034178))
                }
                R.id.rb_ts -> {
                    feedbackType = 2
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034174))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034178))
                }
                R.id.rb_gz -> {
                    feedbackType = 3
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034174))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034178))
                }
                R.id.rb_qt -> {
                    // The last option uses code 99, not 4, so the codes are not a contiguous
                    // range.
                    feedbackType = 99
                    findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(2131034178))
                    findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(2131034174))
                }
            }
        }



        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // The phone must be exactly 11 characters and pass RegexUtils.isMobileSimple.
            // Otherwise the invalid-number toast shows and nothing is sent; for example, 10 digits
            // fail here even when the content is filled.
            if (findViewById<EditText>(R.id.et_phone).text.toString().length == 11 &&
                RegexUtils.isMobileSimple(
                    findViewById<EditText>(R.id.et_phone).text.toString()
                )
            ) {
                // With the phone already validated, this branch depends on the trimmed idea text.
                // Whitespace-only content, such as three spaces, trims to empty and shows the
                // empty-field toast.
                if (!StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) &&
                    !StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) &&
                    findViewById<EditText>(R.id.et_phone).text.toString().length == 11
                ) {
                    // Fills the request with a fixed app source, the installed version name, the
                    // device id, the trimmed content and phone, and the selected category.
                    var feedback = FeedbackBean().apply {
                        appSource = "jdjz"
                        appVersion = AppUtils.getAppVersionName()
                        deviceId = DeviceUtils.getUniqueDeviceId()
                        content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
                        contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
                        // The activity qualifier makes the bean's own feedbackType property take
                        // the activity's field instead of reading itself.
                        feedbackType = this@FeedbackEasyActivity.feedbackType

                    }
                    // The outcome comes back through feedbackResult, which startObserve observes.
                    mViewModel.getFeedback(feedback)
                } else {
                    ToastUtils.showShort("反馈内容或者联系人不能为空")
                }
            } else {
                ToastUtils.showShort("请输入正确的手机号码")
            }
        }

        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener {
            showContact()
        }
    }

    override fun startObserve() {
        // Each emitted message is toasted and the activity then finishes, whatever the message
        // says.
        mViewModel.feedbackResult.observe(this, Observer {
            ToastUtils.showShort(it)
            finish()
        })
    }

    /**
     * Resolves the view model through Koin's getViewModel extension.
     */
    override fun initVM(): FeedbackViewModel = getViewModel()

    override fun setLayoutId(): Int = 2131427366

}
