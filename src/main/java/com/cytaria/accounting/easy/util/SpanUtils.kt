package com.cytaria.accounting.easy.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView

/**
 * 拼接带样式的文字：setXxx 作用于最近一次 append 的那一段，create 时写入 TextView
 */
class SpanUtils private constructor(private val textView: TextView) {
    private val builder = SpannableStringBuilder()
    /**
     * Index where the most recent append began. Every set call spans from here to the current end.
     */
    private var start = 0

    fun append(text: CharSequence) = apply {
        start = builder.length
        builder.append(text)
    }

    fun appendImage(resId: Int) = apply {
        start = builder.length
        // One placeholder character for the ImageSpan to draw over, so the span covers exactly the
        // image.
        builder.append("\u0000")
        builder.setSpan(ImageSpan(textView.context, resId), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setForegroundColor(color: Int) = apply {
        // EXCLUSIVE_EXCLUSIVE stops later appends from taking on this style.
        builder.setSpan(ForegroundColorSpan(color), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun setClickSpan(span: ClickableSpan) = apply {
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod, taps never reach a ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun create(): SpannableStringBuilder {
        // Nothing shows in the TextView until create is called.
        textView.text = builder
        return builder
    }

    companion object {
        fun <T : TextView> with(textView: T) = SpanUtils(textView)
    }
}
