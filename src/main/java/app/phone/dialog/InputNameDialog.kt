/*
 * Collects a trimmed name from an emoji-aware edit field and hands it to an OnSureListener when
 * the confirm button is tapped. A TextWatcher keeps text and hasText in step with every edit and
 * swaps the confirm button's background between an enabled and a disabled drawable; the confirm
 * handler then reads those two fields.
 */
package app.phone.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.util.ContainsEmojiEditText as JDContainsEmojiEditText
import com.cytaria.accounting.easy.util.ViewUtils

class InputNameDialog(context: Context) : BaseDialog(context) {
    var text: String = ""
    var hasText = false
    /**
     * Anyone can read it, but only setOnSureListener can change it.
     */
    var listener: OnSureListener? = null
        private set

    fun setOnSureListener(onDeleteClickListence: OnSureListener) {
        listener = onDeleteClickListence
    }

    override fun getLayoutId(): Int = R.layout.dialog_input_name

    override fun getDimAmount() = 0.8f

    override fun getTopView(): Nothing? {
        return null
    }

    override fun getBottomView(): Nothing? {
        return null
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // Both conditions must hold: with no listener, or with only whitespace typed, nothing
            // is reported.
            if (listener != null && hasText) {
                listener?.sure(text)
            }
            // Whitespace-only input trims to an empty string, so in that case the dialog stays
            // open.
            if (text.isNotEmpty()){
                dismiss()
            }
        }

        findViewById<JDContainsEmojiEditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimming stores "  ab " as "ab", and a field of only spaces counts as empty.
                text = s.toString().trim()
                if (text.isNotEmpty()) {
                    hasText = true
                    ViewUtils.setBackgroundRes(findViewById<TextView>(R.id.tv_sure), R.drawable.shape_btn_round_6_7)
                } else {
                    hasText = false
                    ViewUtils.setBackgroundRes(findViewById<TextView>(R.id.tv_sure), R.drawable.shape_btn_round_6_7_disable)
                }
            }

        })
    }

    interface OnSureListener {
        fun sure(name: String)
    }
}
