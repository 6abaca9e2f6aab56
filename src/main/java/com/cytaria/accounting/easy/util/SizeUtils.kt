package com.cytaria.accounting.easy.util

import android.content.res.Resources

object SizeUtils {
    /**
     * Adding 0.5 rounds positive values to the nearest pixel. For example, 10 dp at density 2.75
     * is 27.5 and becomes 28.
     */
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
