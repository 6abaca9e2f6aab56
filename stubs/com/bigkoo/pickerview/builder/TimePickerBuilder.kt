// Stand-in for Android-PickerView's TimePickerBuilder (not served): the called members, building a
// picker of Android's own NumberPickers (see TimePickerView).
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
    /**
     * Ignored in this stub, whereas the library makes its wheels wrap round.
     */
    fun isCyclic(value: Boolean) = this
    fun setOutSideCancelable(value: Boolean) = apply { outSideCancelable = value }
    fun setCancelable(value: Boolean) = apply { cancelable = value }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setBgColor(color: Int) = apply { bgColor = color }
    fun setTitleBgColor(color: Int) = apply { titleBgColor = color }
    fun setTitleColor(color: Int) = apply { titleColor = color }
    fun setDate(date: Calendar) = apply { this.date = date }
    fun setRangDate(start: Calendar, end: Calendar) = apply { startDate = start; endDate = end }
    fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun isCenterLabel(value: Boolean) = this
    /**
     * Ignored: this stub always shows a dialog, while the library can show the picker inside the
     * page.
     */
    fun isDialog(value: Boolean) = this
    fun build() = TimePickerView(this)
}
