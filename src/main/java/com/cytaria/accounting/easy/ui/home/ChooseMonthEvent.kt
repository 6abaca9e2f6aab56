/*
 * Handles a click that opens a year-and-month picker set to the fragment's current chooseMonth,
 * ranged from 1900 to 2100. Confirming writes the picked month back to chooseMonth, puts the year
 * and month into the fragment's two labels and reloads that month's bills. A signed-in user with a
 * connection gets a progress dialog and a server request; a signed-out user gets a local refresh.
 * Both paths clear isRefresh and isLoadMore before loading.
 */
package com.cytaria.accounting.easy.ui.home

import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * 功能：选择月份点击事件
 */
class ChooseMonthEvent(private val fragment: HomeJDFragment) : JDRxUtils.OnEvent{
    override fun onEventClick() {
        MobclickAgent.onEvent(fragment.activity,"chooseMonth")
        // chooseMonth must be numeric year and month joined by a dash; a value without a dash, or
        // with non-numeric parts, throws here or in parseInt below.
        val split = fragment.chooseMonth.split("-")
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)
        // The stored month is 1-based and Calendar's is 0-based, so a month part of 7 becomes
        // Calendar month 6; the day is pinned to 1.
        selectedDate.set(Integer.parseInt(split[0]), Integer.parseInt(split[1]) - 1, 1)
        val pvTime = TimePickerBuilder(fragment.activity,
            OnTimeSelectListener { date, v ->
                val format = SimpleDateFormat("yyyy-MM")
                // "MM" always gives two digits, so the seventh month is stored and shown as 07.
                val format1 = format.format(date)
                fragment.chooseMonth = format1
                val split = fragment.chooseMonth.split("-")
                // The view!! calls throw if the fragment's view is gone by the time the user
                // confirms.
                fragment.view!!.findViewById<TextView>(R.id.tv_year).text = split[0]
                fragment.view!!.findViewById<TextView>(R.id.tv_month).text = split[1]
                // Signed in, the month is fetched from the server; without a connection only a
                // toast shows, while chooseMonth and the labels have already changed.
                if (ToastUtils.isLogin()) {
                    if (isInternetAvailable()) {
                        fragment.showProgressDialog(R.string.please_wait)
                        fragment.isRefresh = false
                        fragment.isLoadMore = false
                        fragment.requestData()
                    } else {
                        ToastUtils.showToast("网络连接失败")
                    }
                } else {
                    // Signed out, the month's bills come from those kept on the phone.
                    fragment.isRefresh = false
                    fragment.isLoadMore = false
                    fragment.refreshLocalData()
                }
            })
        // Only the year and month columns are shown. The picker can't be closed by tapping outside
        // or pressing back, so it ends only through cancel or confirm.
        val pickerView = pvTime.setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确定")
            .setSubmitTextSize(20)
            .setCancelTextSize(20)
            .setTitleText("选择月份")
            .setOutSideCancelable(false)
            .setCancelable(false)
            .setSubmitColor(fragment.resources.getColor(R.color.color_3EC1A3))
            .setCancelColor(fragment.resources.getColor(R.color.picker_bg))
            .setBgColor(fragment.resources.getColor(R.color.picker_bg))
            .setTitleBgColor(fragment.resources.getColor(R.color.picker_bg))
            .setTitleColor(fragment.resources.getColor(R.color.color_3EC1A3))
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("年", "月", "", "", "", "")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        pickerView.show()

    }

}
