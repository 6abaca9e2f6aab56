package com.cytaria.accounting.easy.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 圆环进度（预算剩余比例），0 到 100
 */
class CirclePgBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var progress = 0f
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 10 dp stroke, converted with the screen density.
        strokeWidth = 10 * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
    }

    fun setProgress(progress: Int, animate: Boolean) {
        // Out-of-range values are clamped: 130 draws a full ring and -5 an empty one.
        val target = progress.coerceIn(0, 100).toFloat()
        if (animate) {
            // Starts from the value currently drawn, so the ring moves on from where it is.
            ValueAnimator.ofFloat(this.progress, target).apply {
                addUpdateListener { this@CirclePgBar.progress = it.animatedValue as Float; invalidate() }
                start()
            }
        } else {
            this.progress = target
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Insets by half the stroke so the ring is not clipped at the view's edges.
        val inset = ring.strokeWidth / 2
        val box = RectF(inset, inset, width - inset, height - inset)
        ring.color = Color.parseColor("#E6E6E6")
        canvas.drawArc(box, 0f, 360f, false, ring)
        ring.color = Color.parseColor("#3EC1A3")
        // -90 starts at 12 o'clock and sweeps clockwise. For example, 25 gives 90 degrees.
        canvas.drawArc(box, -90f, 360f * progress / 100, false, ring)
    }
}
