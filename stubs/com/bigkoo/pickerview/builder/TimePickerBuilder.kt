// Stand-in for Android-PickerView's TimePickerBuilder (not served): the called members, under their
// plain names and the obfuscated names some screens use, building a picker of Android's own
// NumberPickers (see TimePickerView).
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

class TimePickerBuilder(val context: Context?, val listener: OnTimeSelectListener) {
    var type = booleanArrayOf(true, true, true, false, false, false)
    var cancelText = "取消"
    var submitText = "确定"
    var titleText = ""
    var contentTextSize = 18
    var titleSize = 18
    var submitTextSize = 17
    var cancelTextSize = 17
    var outSideCancelable = true
    var cancelable = true
    var submitColor = 0xFF057DFF.toInt()
    var cancelColor = 0xFF057DFF.toInt()
    var bgColor = 0xFFFFFFFF.toInt()
    var titleBgColor = 0xFFF5F5F5.toInt()
    var titleColor = 0xFF000000.toInt()
    var date: Calendar = Calendar.getInstance()
    var startDate: Calendar? = null
    var endDate: Calendar? = null
    var labels = arrayOf("", "", "", "", "", "")

    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setCancelText(text: String) = apply { cancelText = text }
    fun setSubmitText(text: String) = apply { submitText = text }
    fun setTitleText(text: String) = apply { titleText = text }
    fun setContentTextSize(size: Int) = apply { contentTextSize = size }
    fun setSubmitTextSize(size: Int) = apply { submitTextSize = size }
    fun setCancelTextSize(size: Int) = apply { cancelTextSize = size }
    fun setSubCalSize(size: Int) = apply { submitTextSize = size; cancelTextSize = size }
    fun setTitleSize(size: Int) = apply { titleSize = size }
    fun isCyclic(value: Boolean) = this
    fun setOutSideCancelable(value: Boolean) = apply { outSideCancelable = value }
    fun setCancelable(value: Boolean) = apply { cancelable = value }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setDate(date: Calendar) = apply { this.date = date }
    fun setRangeDate(start: Calendar, end: Calendar) = apply { startDate = start; endDate = end }
    fun setRangDate(start: Calendar, end: Calendar) = setRangeDate(start, end)
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun isCenterLabel(value: Boolean) = this
    fun isDialog(value: Boolean) = this
    fun build() = TimePickerView(this)

    fun 龘鷙(type: BooleanArray) = setType(type)
    fun 龘鱅籲糴貜鱅(text: String) = setCancelText(text)
    fun 鷙蠶龘籲龘矡鼕齇(text: String) = setSubmitText(text)
    fun 癵籲簾龘龘齇齇鱅(text: String) = setTitleText(text)
    fun 鼕爩簾(size: Int) = setContentTextSize(size)
    fun 鷙龘(size: Int) = setSubmitTextSize(size)
    fun 竈矡蠶鬚鱅(size: Int) = setCancelTextSize(size)
    fun 鬚蠶矡糴(value: Boolean) = setOutSideCancelable(value)
    fun 糴蠶竈颱癵籲鼕癵簾(value: Boolean) = setCancelable(value)
    fun 蠶爩竈糴鬚籲鬚(color: Int) = setSubmitColor(color)
    fun 貜貜糴蠶鼕蠶糴(color: Int) = setCancelColor(color)
    fun 貜鬚鷙(color: Int) = setBgColor(color)
    fun 竈爩(color: Int) = setTitleBgColor(color)
    fun 籲蠶鱅矡(color: Int) = setTitleColor(color)
    fun 鬚颱(date: Calendar) = setDate(date)
    fun 爩颱(start: Calendar, end: Calendar) = setRangeDate(start, end)
    fun 鼕蠶鱅爩鬚蠶鬚(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        setLabel(year, month, day, hours, mins, seconds)
    fun 鬚鬚鷙貜籲(value: Boolean) = isCenterLabel(value)
    fun 貜齇蠶癵鼕蠶籲龘(value: Boolean) = isDialog(value)
    fun 蠶鱅鼕() = build()
}
