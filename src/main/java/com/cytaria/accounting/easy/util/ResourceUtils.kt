package com.cytaria.accounting.easy.util

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.cytaria.accounting.easy.app.JDApplication

object ResourceUtils {
    /**
     * Themed attributes resolve against the application's theme, not an activity's.
     */
    fun getDrawable(id: Int): Drawable? = ContextCompat.getDrawable(JDApplication.CONTEXT, id)
}
