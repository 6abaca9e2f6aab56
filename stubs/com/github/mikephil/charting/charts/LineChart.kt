// Stand-in for MPAndroidChart's LineChart (a chart renderer, not served): a plain view that draws
// one line through the values it is given and reports which point was tapped or long-pressed,
// with the point's position in the view.
package com.github.mikephil.charting.charts

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var values: List<Float> = emptyList()
    private var onPoint: ((index: Int, x: Int, y: Int, isLong: Boolean) -> Unit)? = null
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#3EC1A3")
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3EC1A3") }
    private val pad = 16 * resources.displayMetrics.density
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true
        override fun onSingleTapUp(e: MotionEvent): Boolean = report(e, false)
        override fun onLongPress(e: MotionEvent) {
            report(e, true)
        }
    })

    fun setValues(values: List<Float>) {
        this.values = values
        invalidate()
    }

    fun setOnPointClickListener(listener: (index: Int, x: Int, y: Int, isLong: Boolean) -> Unit) {
        onPoint = listener
    }

    private fun pointX(i: Int) = if (values.size < 2) width / 2f else pad + (width - 2 * pad) * i / (values.size - 1)

    /**
     * This scales from zero to the largest value, so negative values fall below the plot.
     * MPAndroidChart fits its axis to the data.
     */
    private fun pointY(i: Int): Float {
        val max = values.maxOrNull()?.takeIf { it > 0 } ?: 1f
        return height - pad - (height - 2 * pad) * values[i] / max
    }

    private fun report(e: MotionEvent, isLong: Boolean): Boolean {
        if (values.isEmpty()) return false
        val i = values.indices.minByOrNull { abs(pointX(it) - e.x) }!!
        onPoint?.invoke(i, pointX(i).toInt(), pointY(i).toInt(), isLong)
        return true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        if (values.isEmpty()) return
        val path = Path()
        values.indices.forEach { i ->
            if (i == 0) path.moveTo(pointX(i), pointY(i)) else path.lineTo(pointX(i), pointY(i))
            canvas.drawCircle(pointX(i), pointY(i), line.strokeWidth * 1.5f, dot)
        }
        canvas.drawPath(path, line)
    }
}
