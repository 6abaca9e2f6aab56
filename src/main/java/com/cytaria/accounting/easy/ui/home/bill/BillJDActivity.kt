/*
 * Shows one year's bill summary and its monthly rows. The year comes from the "chooseMonth" extra,
 * and a year picker can replace it later. requestData fetches the year through getYearBill and
 * writes the totals into split integer and fraction TextViews, sizing the text by the amount's
 * length. It then hands the monthly rows to the adapter. The fields year, month, dataList and
 * launch are shared across the setup, the click handlers and the coroutine. initData dereferences
 * the adapter created in initView, so initView must run first.
 */
package com.cytaria.accounting.easy.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.YearBill as JDYearBill
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.home.SharePicJDActivity
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.adapter.YearBillAdapter as JDYearBillAdapter
import com.cytaria.accounting.easy.util.ToastUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener

class BillJDActivity : BaseJDActivity() {

    override fun setLayoutId(): Int {
        return R.layout.jd_home_activity_year_bill
    }

    /**
     * Job of the current request. Each requestData call replaces it, and onDestroy cancels it.
     */
    private var launch: Job? = null

    var jDYearBillAapter: JDYearBillAdapter? = null

    /**
     * Month from the intent without its leading zero. It is only used to label the placeholder
     * row, and changing the year does not change it.
     */
    var month = ""
    /**
     * Backs the adapter, and item clicks index into it, so it is always reassigned together with
     * setNewInstance.
     */
    var dataList: MutableList<JDYearBill.YearBillList> = mutableListOf()
    /**
     * Year as text, shown in the label and converted with toInt for each request and for the
     * picker's preselection.
     */
    var year = ""

    override fun initView(savedInstanceState: Bundle?) {
        val mLinearLayoutManager = LinearLayoutManager(this)
        mLinearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_year_bill).layoutManager = mLinearLayoutManager
        this.jDYearBillAapter = JDYearBillAdapter()
        findViewById<RecyclerView>(R.id.rv_year_bill).adapter = this.jDYearBillAapter
        // The extra must be present and contain "-": "2023-07" gives year "2023" and month "07". A
        // missing extra throws at the !! call.
        val chooseMonth = intent.getStringExtra("chooseMonth")
        val split = chooseMonth!!.split("-")
        year = split[0]

        month = split[1]
        // Drops only a single leading zero: "07" becomes "7", while "12" stays "12".
        val substring = month.substring(0, 1)
        if (substring == "0"){
            month = month.substring(1, 2)
        }

        findViewById<TextView>(R.id.tv_choose_year).text = year
        // Without a connection no request is sent, so the list and totals stay empty until a year
        // is picked again.
        if (isInternetAvailable()) {
            showProgressDialog(R.string.loading_weather)
            requestData(year.toInt())
        } else {
            ToastUtils.showToast("网络连接失败")
        }
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // The extras carry the tapped row's amounts. "time" joins the year, 年 and the row's month
        // label, for example "2023年7月".
        this.jDYearBillAapter!!.setOnItemClickListener { adapter, view, position ->

            val jDYearBillList = dataList[position]

            val intent = Intent(this@BillJDActivity, SharePicJDActivity::class.java)
            intent.putExtra("incomeAmount",jDYearBillList.incomeAmount)
            intent.putExtra("expenditureAmount",jDYearBillList.expenditureAmount)
            intent.putExtra("balance",jDYearBillList.balance)
            intent.putExtra("time",year + "年" + jDYearBillList.month)
            intent.putExtra("share",2)
            intent.putExtra("agoBalance",jDYearBillList.lastMonthBalance)
            startActivity(intent)

        }

        // Tapping the year label opens a year-only picker. It is limited to 1900 to 2100 and
        // preselects the year currently shown.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_choose_year), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                val startDate = Calendar.getInstance()
                // Kotlin indexed assignment calls Calendar.set(1900, 0, 1), which means January 1,
                // 1900, because Calendar months start at 0.
                startDate[1900,0] = 1
                val endDate = Calendar.getInstance()
                endDate[2100,0] = 1
                val selectedDate = Calendar.getInstance()
                selectedDate[year.toInt(), 0] = 1

                // 年份选择器
                val  pvTime = TimePickerBuilder(this@BillJDActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        // Keeps only the picked date's four-digit year. The new year is shown and
                        // requested at once.
                        val dateFormat = SimpleDateFormat("yyyy")
                        year = dateFormat.format(date!!.time)
                        findViewById<TextView>(R.id.tv_choose_year).text = year

                        if (isInternetAvailable()) {
                            showProgressDialog(R.string.loading_weather)
                            requestData(year.toInt())
                        } else {
                            ToastUtils.showToast("网络连接失败")
                        }

                    }

                })

                // Only the first of the six column flags is true, so the user picks just a year,
                // labelled 年.
                pvTime.setType(booleanArrayOf(true, false, false, false, false, false))
                pvTime.setCancelText("取消")
                pvTime.setSubmitText("确定")
                pvTime.setContentTextSize(14)
                pvTime.setSubmitTextSize(20)
                pvTime.setCancelTextSize(16)
                pvTime.setTitleText("选择年份")
                pvTime.setOutSideCancelable(false)
                pvTime.setCancelable(false)
                pvTime.setSubmitColor(resources.getColor(R.color.color_3EC1A3))
                pvTime.setCancelColor(resources.getColor(R.color.colorWhite))
                pvTime.setBgColor(resources.getColor(R.color.colorWhite))
                pvTime.setTitleBgColor(resources.getColor(R.color.color_666666))
                pvTime.setTitleColor(resources.getColor(R.color.color_3EC1A3))
                pvTime.setDate(selectedDate)
                pvTime.setRangDate(startDate, endDate)
                pvTime.setLabel("年", "", "", "", "", "")
                pvTime.isCenterLabel(false)
                pvTime.isDialog(false)
                pvTime.build().show()

            }
        })
    }

    /**
     * Cancels a request still in flight, so its result never reaches the views of a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }

    fun requestData(year: Int) {
        // The coroutine runs on the main thread, where the TextView and adapter updates below
        // must be made. A request still in flight for an earlier year is cancelled first.
        launch?.cancel()
        launch = CoroutineScope(Dispatchers.Main).launch {  // 启动一个新的协程并保持对这个作业的引用
            try {

                // Each call creates a new service client.
                val easyApiService = EasyRetrofitClientJD(1).service
                val result = easyApiService.getYearBill(year)
                // The dialog is dismissed before the code is checked, so it closes on both success
                // and server errors. The catch block covers thrown failures.
                dismissProgressDialog()
                if (result.code == 200) {
                    // A 200 response with null data throws here. The catch block then turns it
                    // into a toast.
                    val yearBill = result.data!!
                    // Each total is split at its decimal point: "1234.5" shows "1234." in the main
                    // view and "5" in the dot view.
                    var expenditureAmount  = yearBill.totalExpenditureAmount.toString()
                    if(expenditureAmount.contains(".")){
                        val list1 = expenditureAmount.split(".")
                        findViewById<TextView>(R.id.tv_year_expend).text = list1[0] + "."
                        findViewById<TextView>(R.id.tv_year_expend_dot).text = list1[1]
                    }else{
                        findViewById<TextView>(R.id.tv_year_expend).text = expenditureAmount
                    }
                    var incomeAmount = yearBill.totalIncomeAmount.toString()
                    if(incomeAmount.contains(".")){
                        val list1 = incomeAmount.split(".")
                        findViewById<TextView>(R.id.tv_year_income).text = list1[0] + "."
                        findViewById<TextView>(R.id.tv_year_income_dot).text = list1[1]
                    }else{
                        findViewById<TextView>(R.id.tv_year_income).text = incomeAmount
                    }

                    var balance = yearBill.totalBalance.toString()
                    if(balance.contains(".")){
                        val list1 = balance.split(".")
                        findViewById<TextView>(R.id.tv_year_balance).text = list1[0] + "."
                        findViewById<TextView>(R.id.tv_year_balance_dot).text = list1[1]
                    }else{
                        findViewById<TextView>(R.id.tv_year_balance).text = balance
                    }

                    // Text size follows the string length of the amount. More than 15 characters
                    // gives 15 for both views, 11 to 15 gives 18 for the integer view only, and
                    // anything shorter gives 20. For example, "12345678.90" has 11 characters and
                    // gets 18.
                    if (yearBill.totalExpenditureAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 15F
                        findViewById<TextView>(R.id.tv_year_expend_dot).textSize = 15F
                    }else if(yearBill.totalExpenditureAmount.toString().length > 10){
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 18F
                    }else{
                        findViewById<TextView>(R.id.tv_year_expend).textSize = 20F
                    }

                    // Same length thresholds as expenditure, applied to the income views.
                    if (yearBill.totalIncomeAmount.toString().length > 15) {
                        findViewById<TextView>(R.id.tv_year_income).textSize = 15F
                        findViewById<TextView>(R.id.tv_year_income_dot).textSize = 15F
                    }else if(yearBill.totalIncomeAmount.toString().length > 10){
                        findViewById<TextView>(R.id.tv_year_income).textSize = 18F
                    }else{
                        findViewById<TextView>(R.id.tv_year_income).textSize = 20F
                    }

                    // The balance has larger sizes and thresholds. "123456789012345.67" has 18
                    // characters, which is not more than 18, so it gets 30.
                    if (yearBill.totalBalance.toString().length > 18) {
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 25F
                    }else if(yearBill.totalBalance.toString().length > 15){
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 30F
                    }else{
                        findViewById<TextView>(R.id.tv_year_balance).textSize = 35F
                    }

                    // A non-empty server list replaces dataList. Otherwise a single zero row
                    // labelled with the intent's month, such as "7月", is shown, so the list is
                    // never empty after a 200 response.
                    if(yearBill.yearBillList != null && yearBill.yearBillList!!.size > 0){
                        dataList = yearBill.yearBillList!!
                        jDYearBillAapter!!.setNewInstance(dataList)
                    }else{
                        dataList = ArrayList()
                        val jDYearBillList = JDYearBill.YearBillList()
                        jDYearBillList.month = month + "月"
                        jDYearBillList.incomeAmount = "0"
                        jDYearBillList.expenditureAmount = "0"
                        jDYearBillList.balance = "0"
                        dataList.add(jDYearBillList)
                        jDYearBillAapter!!.setNewInstance(dataList)
                    }
                    // Redraws every row after the new list is installed in either branch.
                    jDYearBillAapter!!.notifyDataSetChanged()
                }else{
                    // A non-200 code goes through the login-expiry check. Codes that do not count
                    // as expired just show the server message.
                    if(ToastUtils.isLoginExpired(result.code,result.message)){
                        ToastUtils.handleLoginExpired(this@BillJDActivity)
                    }else{
                        ToastUtils.showToast(result.message)
                    }
                }
            } catch (e: Exception) {
                // CancellationException is rethrown, so cancellation from requestData or onDestroy
                // ends the coroutine without a toast. Other failures close the dialog and show the
                // exception text.
                if (e is CancellationException) throw e
                dismissProgressDialog()
                ToastUtils.showToast(e.toString())
            }
        }
    }
}
