package com.cytaria.accounting.easy.ui.guide

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.view.View

/**
 * 新手引导的遮罩：压暗整个页面，把要介绍的控件露出来，在它下方写上说明
 */
@SuppressLint("ViewConstructor")
class GuideView(context: Context, private val target: Rect, private val tip: String) : View(context) {
    private val clear = Paint(Paint.ANTI_ALIAS_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 16 * resources.displayMetrics.scaledDensity
    }

    init {
        // A software layer lets the CLEAR paint erase this view's own pixels, which leaves a
        // see-through hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    override fun onDraw(canvas: Canvas) {
        val location = IntArray(2)
        getLocationOnScreen(location)
        // target is in screen coordinates. Shifting it by this view's screen position maps it into
        // canvas space.
        val hole = RectF(target).apply { offset(-location[0].toFloat(), -location[1].toFloat()) }
        canvas.drawColor(Color.parseColor("#B3000000"))
        canvas.drawRoundRect(hole, 12f, 12f, clear)
        // The left edge follows the hole but is capped so the text ends at the right edge, and it
        // never goes below 0.
        val x = hole.left.coerceAtMost(width - text.measureText(tip)).coerceAtLeast(0f)
        // The tip sits 60 px below the hole when 80 px fits beneath it, otherwise 30 px above its
        // top. For example, bottom 500 and height 1920 give y 560.
        val y = if (hole.bottom + 80 < height) hole.bottom + 60 else hole.top - 30
        canvas.drawText(tip, x, y, text)
    }

    /** 引导结束时的回调 */
    fun interface OnDismissListener {
        fun dismiss()
    }
}
