// Stand-in for Android-PickerView's TimePickerView (see TimePickerBuilder): a dialog at the bottom
// of the screen with a title bar (cancel, title, submit) and one Android NumberPicker for each of
// year, month and day that the type turns on, within the range given.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.os.Build
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

class TimePickerView(private val builder: TimePickerBuilder) {
    private val dialog = Dialog(builder.context!!)
    private val pickers = HashMap<Int, NumberPicker>()

    init {
        val context = builder.context!!
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(builder.bgColor)
        }
        val bar = LinearLayout(context).apply { setBackgroundColor(builder.titleBgColor) }
        fun text(value: String, size: Int, color: Int, weight: Float) = TextView(context).apply {
            text = value
            textSize = size.toFloat()
            setTextColor(color)
            gravity = Gravity.CENTER
            setPadding(32, 24, 32, 24)
            bar.addView(this, LinearLayout.LayoutParams(if (weight > 0) 0 else ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, weight))
        }
        text(builder.cancelText, builder.cancelTextSize, builder.cancelColor, 0f).setOnClickListener { dialog.dismiss() }
        text(builder.titleText, builder.titleSize, builder.titleColor, 1f)
        text(builder.submitText, builder.submitTextSize, builder.submitColor, 0f).setOnClickListener {
            val date = builder.date.clone() as Calendar
            val day = pickers[Calendar.DAY_OF_MONTH]?.value ?: date.get(Calendar.DAY_OF_MONTH)
            date.set(Calendar.DAY_OF_MONTH, 1)
            pickers[Calendar.YEAR]?.let { date.set(Calendar.YEAR, it.value) }
            pickers[Calendar.MONTH]?.let { date.set(Calendar.MONTH, it.value - 1) }
            date.set(Calendar.DAY_OF_MONTH, minOf(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)))
            dialog.dismiss()
            builder.listener.onTimeSelect(date.time, it)
        }
        root.addView(bar)
        val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
        // Only year, month and day are built. The hour, minute and second flags in the type are
        // ignored, unlike the library.
        listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH).forEachIndexed { i, field ->
            if (!builder.type[i]) return@forEachIndexed
            val picker = NumberPicker(context)
            when (field) {
                Calendar.YEAR -> {
                    picker.minValue = builder.startDate?.get(Calendar.YEAR) ?: 1900
                    picker.maxValue = builder.endDate?.get(Calendar.YEAR) ?: 2100
                }
                // Months and days ignore the range dates, and days always run to 31. The library
                // narrows both.
                Calendar.MONTH -> { picker.minValue = 1; picker.maxValue = 12 }
                else -> { picker.minValue = 1; picker.maxValue = 31 }
            }
            picker.value = builder.date.get(field) + if (field == Calendar.MONTH) 1 else 0
            if (Build.VERSION.SDK_INT >= 29) picker.textSize = builder.contentTextSize * context.resources.displayMetrics.scaledDensity
            pickers[field] = picker
            row.addView(picker)
            row.addView(TextView(context).apply { text = builder.labels[i] })
        }
        root.addView(row)
        dialog.setContentView(root)
        dialog.setCancelable(builder.cancelable)
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable)
        dialog.window?.setGravity(Gravity.BOTTOM)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun show() = dialog.show()
}
