/*
 * Shows one year's bill summary. The screen reads a "year-month" string from the launching intent
 * and fetches that year's totals and per-month rows in a coroutine through the Retrofit service.
 * Each total is shown in an integer view and a fraction view, with text sizes chosen by length,
 * and the monthly rows go into the list adapter. A year picker reloads the data for another year,
 * and tapping a row opens the share screen with that month's figures. initData uses yearBillAapter
 * with !!, so initView must have created the adapter before it runs.
 */
package com.cytaria.accounting.easy.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.adapter.YearBillAdapter
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.YearBill
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.ui.home.SharePicJDActivity as SharePicEasyActivity
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar

class BillEasyActivity : BaseEasyActivity() {
    /**
     * Holds the most recent request job, so requestData and onDestroy can cancel it.
     */
    private var launch: Job? = null
    /**
     * Backs the adapter. The click handler indexes it by position, so it must stay the same list
     * last passed to setNewData.
     */
    var dataList = mutableListOf<YearBill.YearBillList>()
    var yearBillAapter: YearBillAdapter? = null
    /**
     * Holds the shown year as text. It is set from the intent and later replaced by the picker,
     * and it must stay numeric because toInt() is called on it.
     */
    var year = ""
    /**
     * Holds the month from the intent with any leading zero removed. It only labels the
     * placeholder row when a year has no monthly data.
     */
    var month = ""

    override fun setLayoutId() = R.layout.easy_activity_year_bill

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Opens the share screen for the tapped month, passing the row's amounts and a label built
        // from the current year.
        yearBillAapter!!.setOnItemClickListener { _, view, position ->
            val item = dataList[position]
            val intent = Intent(this, SharePicEasyActivity::class.java)
            intent.putExtra("incomeAmount", item.incomeAmount)
            intent.putExtra("expenditureAmount", item.expenditureAmount)
            intent.putExtra("balance", item.balance)
            // The label joins the year, "年" and the row's month text. A placeholder row's month is
            // already suffixed with "月".
            intent.putExtra("time", year + "年" + item.month)
            intent.putExtra("share", 2)
            intent.putExtra("agoBalance", item.lastMonthBalance)
            startActivity(intent)
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_choose_year),
            object : RxUtils.OnEvent {
                override fun onEventClick() {
                    val startDate = Calendar.getInstance()
                    // Calendar's set(year, month, day) through Kotlin's index operator, with month
                    // 0 meaning January. This gives the picker a range from the start of 1900 to
                    // the start of 2100.
                    startDate[1900, 0] = 1
                    val endDate = Calendar.getInstance()
                    endDate[2100, 0] = 1
                    val selectedDate = Calendar.getInstance()
                    // Opens the picker on the year currently shown. This throws if year is not a
                    // number.
                    selectedDate[year.toInt(), 0] = 1
                    val pvTime =
                        TimePickerBuilder(this@BillEasyActivity,
                            OnTimeSelectListener { date, _ ->
                                //选中事件回调
                                year = SimpleDateFormat("yyyy").format(date.time)
                                findViewById<TextView>(R.id.tv_choose_year).text = year
                                // Reloads the whole screen for the new year. Without a network
                                // connection only a toast is shown, and the label already shows
                                // the new year.
                                if (isInternetAvailable()) {
                                    showProgressDialog(R.string.easy_loading)
                                    requestData(year.toInt())
                                } else {
                                    ToastUtils.show("网络连接失败")
                                }
                            })
                            .setType(booleanArrayOf(true, false, false, false, false, false))
                            .setCancelText("取消") //取消按钮文字
                            .setSubmitText("确定") //确认按钮文字
                            .setSubCalSize(14) //确定和取消文字大小
                            .setTitleSize(20) //标题文字大小
                            .setContentTextSize(16)
                            .setTitleText("选择年份")
                            .setOutSideCancelable(false) //点击屏幕，点在控件外部范围时，是否取消显示
                            .isCyclic(false) //是否循环滚动
                            .setSubmitColor(resources.getColor(R.color.colorPrimary)) //确定按钮文字颜色
                            .setCancelColor(resources.getColor(R.color.colorWhite)) //取消按钮文字颜色
                            .setBgColor(resources.getColor(R.color.colorWhite))
                            .setTitleBgColor(resources.getColor(R.color.easy_bg_color_f2)) //标题背景颜色
                            .setTitleColor(resources.getColor(R.color.colorPrimary)) //标题文字颜色
                            .setDate(selectedDate)
                            .setRangDate(startDate, endDate)
                            .setLabel("年", "", "", "", "", "")
                            .isCenterLabel(false)
                            .isDialog(false) //是否显示为对话框样式
                            .build()
                    pvTime.show()
                }
            })
    }

    override fun initView(savedInstanceState: Bundle?) {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_year_bill).layoutManager = linearLayoutManager
        yearBillAapter = YearBillAdapter()
        findViewById<RecyclerView>(R.id.rv_year_bill).adapter = yearBillAapter
        // The extra must be present and contain "-", with a non-empty part after it. Otherwise the
        // !!, split[1] or substring below throws.
        val stringExtra = intent.getStringExtra("chooseMonth")
        val split = stringExtra!!.split("-")
        year = split[0]
        month = split[1]
        // Strips one leading zero, so "03" becomes "3" while "12" is kept. The month is then used
        // only for the placeholder row label.
        val first = month.substring(0, 1)
        if (first == "0") {
            month = month.substring(1, 2)
        }

        findViewById<TextView>(R.id.tv_choose_year).text = year
        // Starts the first load for the year taken from the intent.
        if (isInternetAvailable()) {
            showProgressDialog(R.string.easy_loading)
            requestData(year.toInt())
        } else {
            ToastUtils.show("网络连接失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the pending request so it does not touch views after the activity is gone.
        launch?.cancel()
    }

    fun requestData(year: Int) {
        // Each call cancels the previous job before replacing launch, and onDestroy cancels the
        // latest; the scope is not tied to the activity, so these cancels are what stop them.
        launch?.cancel()
        // Runs on the main dispatcher, so the view updates below happen on the UI thread.
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = EasyRetrofitClient(1).service
                val yearBill = service.getYearBill(year)
                // Closes the dialog before the result code is checked, so it closes on both the
                // success and the error path. The catch block closes it on exceptions.
                dismissProgressDialog()
                if (yearBill.code == 200) {
                    val data = yearBill.data!!
                    // Splits a total at its decimal point so the fraction can be shown in a
                    // separate view. For example, "1234.5" shows as "1234." and "5". Text without
                    // a dot goes entirely into the main view.
                    var text = data.totalExpenditureAmount.toString()
                    if (text.contains(".")) {
                        val split = text.split(".")
                        findViewById<TextView>(R.id.tv_year_expend).text = split[0] + "."
                        findViewById<TextView>(R.id.tv_year_expend_dot).text = split[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_expend).text = text
                    }
                    text = data.totalIncomeAmount.toString()
                    if (text.contains(".")) {
                        val split = text.split(".")
                        findViewById<TextView>(R.id.tv_year_income).text = split[0] + "."
                        findViewById<TextView>(R.id.tv_year_income_dot).text = split[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_income).text = text
                    }
                    text = data.totalBalance.toString()
                    if (text.contains(".")) {
                        val split = text.split(".")
                        findViewById<TextView>(R.id.tv_year_balance).text = split[0] + "."
                        findViewById<TextView>(R.id.tv_year_balance_dot).text = split[1]
                    } else {
                        findViewById<TextView>(R.id.tv_year_balance).text = text
                    }
                    // Shrinks the expenditure text by the length of its string form. Above 15
                    // characters, both views get 15f. From 11 to 15, the main view gets 18f.
                    // Otherwise it gets 20f. For example, "12345678901.5" has 13 characters and
                    // gets 18f.
                    if (data.totalExpenditureAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 15f
                        findViewById<TextView>(R.id.tv_year_expend_dot).textSize = 15f
                    } else if (data.totalExpenditureAmount.toString().length > 10) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 18f
                    } else {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 20f
                    }
                    // Uses the same tiers as the expenditure for the income views.
                    if (data.totalIncomeAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 15f
                        findViewById<TextView>(R.id.tv_year_income_dot).textSize = 15f
                    } else if (data.totalIncomeAmount.toString().length > 10) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 18f
                    } else {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 20f
                    }
                    // The balance uses larger fonts with its own limits. Above 18 characters it
                    // gets 25f, from 16 to 18 it gets 30f, and otherwise 35f.
                    if (data.totalBalance.toString().length > 18) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 25f
                    } else if (data.totalBalance.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 30f
                    } else {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 35f
                    }
                    val yearBillList = data.yearBillList
                    // A year with no monthly rows gets a single zero-amount row labelled with the
                    // intent's month. The list is therefore never empty and still offers a row to
                    // tap.
                    if (yearBillList != null && yearBillList.size > 0) {
                        dataList = data.yearBillList!!
                        yearBillAapter!!.setNewData(dataList)
                    } else {
                        dataList = mutableListOf()
                        val yearBillList = YearBill.YearBillList()
                        yearBillList.month = "${month}月"
                        yearBillList.incomeAmount = "0"
                        yearBillList.expenditureAmount = "0"
                        yearBillList.balance = "0"
                        dataList.add(yearBillList)
                        yearBillAapter!!.setNewData(dataList)
                    }
                    // Redraws the list after setNewData has swapped in the new list.
                    yearBillAapter!!.notifyDataSetChanged()
                } else {
                    // A non-200 code either redirects to login when ToastUtils reports the
                    // session expired, or shows the server message.
                    if (ToastUtils.isLoginExpired(yearBill.code, yearBill.message)) {
                        ToastUtils.goLogin(this@BillEasyActivity)
                    } else {
                        ToastUtils.show(yearBill.message)
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so that a request superseded by a newer one, or stopped
                // in onDestroy, ends quietly. Any other failure closes the dialog and shows the
                // exception text.
                if (e is CancellationException) throw e
                dismissProgressDialog()
                ToastUtils.show(e.toString())
            }
        }
    }
}
