package com.cytaria.accounting.easy.util

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

object ViewUtils {
    /** 背景设为颜色资源 */
    fun setBackground(view: View, colorRes: Int) = view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))

    fun setBackgroundRes(view: View, drawableRes: Int) = view.setBackgroundResource(drawableRes)

    fun setBackgroundResource(view: View, drawableRes: Int) = view.setBackgroundResource(drawableRes)

    fun setBackgroundDrawable(view: View, drawable: Drawable?) {
        view.background = drawable
    }

    /**
     * Unlike setBackground, color here is a color int, not a resource id.
     */
    fun setTextColor(textView: TextView, color: Int) = textView.setTextColor(color)
}
