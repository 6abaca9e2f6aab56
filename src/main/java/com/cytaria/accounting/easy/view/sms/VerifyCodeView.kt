package com.cytaria.accounting.easy.view.sms

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 短信验证码输入框：输满 4 位数字时把验证码交给 setOnAllFilledListener 设置的回调
 */
class VerifyCodeView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private var onAllFilled: ((String) -> Unit)? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER
        // The length never passes LENGTH. The callback fires each time the text becomes exactly 4
        // digits again, after a deletion or a paste.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Text that fills before a listener is set triggers nothing.
                if (s?.length == LENGTH) onAllFilled?.invoke(s.toString())
            }
        })
    }

    fun setOnAllFilledListener(listener: (String) -> Unit) {
        onAllFilled = listener
    }

    companion object {
        const val LENGTH = 4
    }
}
