// Android-PickerView's time-selected callback (the library is not served; see TimePickerBuilder).
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date?, v: View?)
}
