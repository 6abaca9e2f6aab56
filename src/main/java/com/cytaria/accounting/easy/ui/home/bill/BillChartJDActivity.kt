package com.cytaria.accounting.easy.ui.home.bill

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.adapter.ChartMarkerAdapter
import com.cytaria.accounting.easy.api.EasyApiService
import com.cytaria.accounting.easy.api.JDApiResult
import com.cytaria.accounting.easy.bean.BillChartBean
import com.cytaria.accounting.easy.bean.BillTimeBean
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.SizeUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.github.mikephil.charting.charts.LineChart
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 图表：按周、月、年统计收入或支出，显示合计、平均、走势和分类排行；点走势上的一点可看那天（或那月）的账目
 */
class BillChartJDActivity : BaseJDActivity() {
    /** 1 周、2 月、3 年 */
    var statisticsMode = 2
    /** 1 收入、2 支出 */
    var billType = 2
    var jDChartMarkerAapter: ChartMarkerAdapter? = null
    var popupWindow: PopupWindow? = null
    private var periods: BillTimeBean? = null
    private var chart: BillChartBean? = null
    private var launch: Job? = null
    private val periodAdapter = PeriodAdapter()
    private val rankAdapter = RankAdapter()

    override fun setLayoutId(): Int = R.layout.activity_bill_chart

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<RecyclerView>(R.id.rv_period).apply {
            layoutManager = LinearLayoutManager(this@BillChartJDActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = periodAdapter
        }
        findViewById<RecyclerView>(R.id.rv_rank).apply {
            layoutManager = LinearLayoutManager(this@BillChartJDActivity)
            adapter = rankAdapter
        }
        val content = LayoutInflater.from(this).inflate(R.layout.popup_chart_marker, null)
        jDChartMarkerAapter = ChartMarkerAdapter()
        content.findViewById<RecyclerView>(R.id.rv_marker).apply {
            layoutManager = LinearLayoutManager(this@BillChartJDActivity)
            adapter = jDChartMarkerAapter
        }
        // The last argument makes the popup focusable, so a tap outside it or the back key
        // dismisses it.
        popupWindow = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // The tabs map to billType values: 2 is expense and 1 is income.
        val tabs = mapOf(R.id.tv_expend_tab to 2, R.id.tv_income_tab to 1)
        tabs.forEach { (id, type) ->
            findViewById<TextView>(id).setOnClickListener {
                billType = type
                // The available periods depend on billType, so switching type refetches them.
                // Switching mode only re-lists the cached periods.
                requestPeriods()
            }
        }
        val modes = mapOf(R.id.tv_mode_week to 1, R.id.tv_mode_month to 2, R.id.tv_mode_year to 3)
        modes.forEach { (id, mode) ->
            findViewById<TextView>(id).setOnClickListener {
                statisticsMode = mode
                showPeriods()
            }
        }
        periodAdapter.setOnItemClickListener { _, _, position -> requestChart(periodAdapter.data[position]) }
        val lineChart = findViewById<LineChart>(R.id.line_chart)
        lineChart.setOnPointClickListener { index, x, y, isLong ->
            val slot = chart?.statisticsDataList?.getOrNull(index) ?: return@setOnPointClickListener
            val content = popupWindow!!.contentView
            // The map passes the tapped slot's date range and the current type. Missing dates are
            // sent as empty strings.
            val map: MutableMap<String, Any> = mutableMapOf(
                "billType" to billType, "startDate" to (slot.indexStartDate ?: ""), "endDate" to (slot.indexEndDate ?: "")
            )
            CoroutineScope(Dispatchers.Main).launch {
                showChartPopup(this@BillChartJDActivity, map, content.findViewById(R.id.tv_amount), slot.statisticsAmount,
                    x, content.findViewById(R.id.iv_bottom), lineChart, y, isLong)
            }
        }
        // The first load uses the defaults: month mode and expense.
        requestPeriods()
    }

    fun dp2px(dpValue: Float): Int = SizeUtils.dp2px(dpValue)

    /** 有账目的周、月、年 */
    private fun requestPeriods() {
        findViewById<TextView>(R.id.tv_expend_tab).isSelected = billType == 2
        findViewById<TextView>(R.id.tv_income_tab).isSelected = billType == 1
        load({ it.getBillTime(mutableMapOf("billType" to billType)) }) {
            periods = it
            showPeriods()
        }
    }

    private fun showPeriods() {
        findViewById<TextView>(R.id.tv_mode_week).isSelected = statisticsMode == 1
        findViewById<TextView>(R.id.tv_mode_month).isSelected = statisticsMode == 2
        findViewById<TextView>(R.id.tv_mode_year).isSelected = statisticsMode == 3
        // Any mode other than 1 or 3 falls back to the month list.
        val list = when (statisticsMode) {
            1 -> periods?.weekList
            3 -> periods?.yearList
            else -> periods?.monthList
        }.orEmpty()
        periodAdapter.setList(list)
        // With no periods, the chart is cleared so stale data from the previous type or mode is
        // not left on screen.
        if (list.isEmpty()) {
            chart = null
            showChart()
        } else {
            // The last period is selected by default, and the list scrolls to it so it is visible.
            requestChart(list.last())
            findViewById<RecyclerView>(R.id.rv_period).scrollToPosition(list.size - 1)
        }
    }

    private fun requestChart(period: BillTimeBean.InfoBean) {
        // The selection is compared by identity, so period must be the object taken from the
        // adapter's list.
        periodAdapter.selected = period
        periodAdapter.notifyDataSetChanged()
        val params: MutableMap<String, Any> = mutableMapOf("billType" to billType, "statisticsMode" to statisticsMode,
            "year" to (period.year ?: 0), "index" to (period.index ?: 0))
        load({ it.getBillChart(params) }) {
            chart = it
            showChart()
        }
    }

    private fun showChart() {
        val data = chart
        val kind = if (billType == 1) "收入" else "支出"
        findViewById<TextView>(R.id.tv_total).text = "总$kind：${data?.totalAmount ?: "0"}"
        findViewById<TextView>(R.id.tv_average).text = "平均：${data?.averageAmount ?: "0"}"
        findViewById<LineChart>(R.id.line_chart).setValues(data?.statisticsDataList.orEmpty().map {
            // An amount that does not parse is drawn as 0.
            it.statisticsAmount.toFloatOrNull() ?: 0f
        })
        rankAdapter.setList(data?.typeStatisticsList.orEmpty())
        // The empty state shows only when there is no chart at all, either after an empty period
        // list or a null result.
        findViewById<LinearLayout>(R.id.ll_empty).visibility = if (data == null) View.VISIBLE else View.GONE
    }

    /** Only the latest request of this screen runs; a new one cancels the one before it. */
    private fun <T> load(call: suspend (EasyApiService) -> JDApiResult<T>, onSuccess: (T?) -> Unit) {
        // If request returns no job, the earlier one keeps running and stays tracked.
        request(false, call, onSuccess)?.let {
            launch?.cancel()
            launch = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
        // The popup is dismissed so it is not left on the window of a destroyed screen.
        popupWindow?.dismiss()
    }

    private class PeriodAdapter : BaseQuickAdapter<BillTimeBean.InfoBean, BaseViewHolder>(R.layout.item_chart_period) {
        var selected: BillTimeBean.InfoBean? = null

        override fun convert(holder: BaseViewHolder, item: BillTimeBean.InfoBean) {
            holder.setText(R.id.tv_period, item.indexName)
            holder.getView<TextView>(R.id.tv_period).isSelected = item === selected
        }
    }

    private class RankAdapter : BaseQuickAdapter<BillChartBean.TypeStatisticsList, BaseViewHolder>(R.layout.item_chart_rank) {
        override fun convert(holder: BaseViewHolder, item: BillChartBean.TypeStatisticsList) {
            holder.setText(R.id.tv_name, "${item.billName}  ${item.percentage}")
            holder.setText(R.id.tv_amount, item.totalAmount)
        }
    }
}
