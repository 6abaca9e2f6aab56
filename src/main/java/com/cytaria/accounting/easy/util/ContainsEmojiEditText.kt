package com.cytaria.accounting.easy.util

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * 不接受表情符号的输入框
 */
class ContainsEmojiEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    init {
        // Assigning filters replaces any filters set in XML, such as maxLength.
        filters = arrayOf(InputFilter { source, start, end, _, _, _ ->
            val emoji = (start until end).any {
                val type = Character.getType(source[it])
                // Surrogate halves cover characters outside the BMP. OTHER_SYMBOL also catches
                // non-emoji symbols inside it.
                type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()
            }
            // Returning "" drops the whole inserted chunk, not just the emoji. Returning null
            // keeps the input as typed.
            if (emoji) "" else null
        })
    }
}
