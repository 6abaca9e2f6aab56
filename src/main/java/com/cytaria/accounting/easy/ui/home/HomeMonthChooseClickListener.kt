/*
 * Opens a year-month picker for the home fragment and writes the confirmed month back into its
 * chooseMonth string. That string, in yyyy-MM form, is the picker's starting selection and also
 * where the new choice lands. After a choice, the year and month labels update, and data reloads
 * from requestData() when logged in and online or from refreshLocalData() when logged out. When
 * logged in but offline, only a toast appears.
 */
package com.cytaria.accounting.easy.ui.home

import android.view.View
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import com.cytaria.accounting.easy.util.ToastUtils
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener

/**
 * 选择月份
 */
class HomeMonthChooseClickListener(private val fragment: HomeEasyFragment) : RxUtils.OnEvent {
    override fun onEventClick() {
        //友盟统计
        MobclickAgent.onEvent(fragment.activity, "chooseMonth")
        // chooseMonth must have at least two dash-separated integer parts, or the indexing and
        // toInt() below throw.
        val strArray: List<String> = fragment.chooseMonth.split("-")
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)
        val selectedDate = Calendar.getInstance()
        // The stored month is 1-based and Calendar months are 0-based, so "07" becomes 6. The day
        // is fixed to 1 because only year and month are picked.
        selectedDate.set(strArray[0].toInt(), strArray[1].toInt() - 1, 1)
        val pvTime = TimePickerBuilder(
            fragment.activity,
            OnTimeSelectListener { date: Date?, _: View? ->
                val simpleDateFormat = SimpleDateFormat("yyyy-MM")
                // The yyyy-MM pattern zero-pads the month, so the month label shows values like
                // "07".
                fragment.chooseMonth = simpleDateFormat.format(date)
                val split = fragment.chooseMonth.split("-")
                // view!! throws if the fragment's view has already been destroyed when the picker
                // confirms.
                fragment.view!!.findViewById<TextView>(R.id.tv_year).text = split[0]
                fragment.view!!.findViewById<TextView>(R.id.tv_month).text = split[1]
                // Logged-in users reload from the server, and logged-out users reload from local
                // storage.
                if (ToastUtils.isLogin()) {
                    //已登录
                    if (isInternetAvailable()) {
                        fragment.showProgressDialog(2131624008)
                        // Both flags are cleared before either reload path, so the month change
                        // runs with neither refresh nor load-more set.
                        fragment.isRefresh = false
                        fragment.isLoadMore = false
                        fragment.requestData()
                    } else {
                        ToastUtils.showToast("网络连接失败")
                    }
                } else {
                    fragment.isRefresh = false
                    fragment.isLoadMore = false
                    fragment.refreshLocalData()
                }
            })
            //只显示年月
            .setType(booleanArrayOf(true, true, false, false, false, false))
            .setCancelText("取消").setSubmitText("确定").setSubmitTextSize(20)
            .setCancelTextSize(20).setTitleText("选择月份").setOutSideCancelable(false)
            .setCancelable(false)
            .setSubmitColor(fragment.resources.getColor(R.color.color_3EC1A3)).setCancelColor(fragment.resources.getColor(R.color.picker_bg))
            .setBgColor(fragment.resources.getColor(R.color.picker_bg)).setTitleBgColor(fragment.resources.getColor(R.color.picker_bg))
            .setTitleColor(fragment.resources.getColor(R.color.color_3EC1A3))
            .setDate(selectedDate)
            .setRangDate(startDate, endDate)
            .setLabel("年", "月", "", "", "", "")
            .isCenterLabel(false)
            .isDialog(false)
            .build()
        // A new picker is built and shown on every click, starting at the current chooseMonth.
        pvTime.show()
    }

}
