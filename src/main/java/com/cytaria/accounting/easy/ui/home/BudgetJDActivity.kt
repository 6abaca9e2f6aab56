package com.cytaria.accounting.easy.ui.home

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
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
import com.cytaria.accounting.easy.bean.BudgetBean
import com.cytaria.accounting.easy.bean.CreateBudgetBean
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.home.bill.AppendBillJDActivity
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.view.CirclePgBar
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * 月预算：总预算的剩余比例和超支提示，各分类预算的花费；点预算可修改或删除，也可新增总预算和分类预算
 */
class BudgetJDActivity : BaseJDActivity() {
    /**
     * Holds only the latest request. Each load or save replaces it, and onDestroy cancels just
     * that one.
     */
    var launch3: Job? = null
    private var month = ""
    /**
     * Read when the sure button is tapped, so setBillName must run before showAppendPopup for a
     * new budget.
     */
    private var billName = ""
    /**
     * Null until a budget of type TOTAL arrives. It decides whether tapping the total area adds a
     * budget or edits one.
     */
    private var total: BudgetBean? = null
    private val typeAdapter = TypeBudgetAdapter()

    override fun setLayoutId(): Int = R.layout.activity_budget

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        month = intent.getStringExtra("month") ?: ""
        findViewById<TextView>(R.id.tv_month).text = month
        val list = findViewById<RecyclerView>(R.id.rv_budget)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = typeAdapter
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<LinearLayout>(R.id.ll_total), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val budget = total
                if (budget == null) {
                    setBillName("总预算")
                    // An id of 0 with isAppend true and isEdit false makes saveBudget create the
                    // budget rather than update it.
                    showAppendPopup("总预算", TOTAL, 0, true, false, "")
                } else {
                    showEditPopup(budget)
                }
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_add_type), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Only expense categories are offered for category budgets.
                val names = AppendBillJDActivity.EXPENSE_TYPES.map { it.first }.toTypedArray()
                AlertDialog.Builder(this@BudgetJDActivity).setTitle("选择分类").setItems(names) { _, which ->
                    setBillName(names[which])
                    showAppendPopup(names[which], CATEGORY, 0, true, false, "")
                }.show()
            }
        })
        // data holds only the non-TOTAL entries, so position maps to a category budget.
        typeAdapter.setOnItemClickListener { _, _, position -> showEditPopup(typeAdapter.data[position]) }
        // The first load shows progress. Reloads after a save pass false.
        requestBudget(true)
    }

    fun setBillName(name: String) {
        billName = name
    }

    /** 读取本月预算并显示 */
    fun requestBudget(showProgress: Boolean) {
        // A null reply is treated as no budgets, which empties the list and shows zeros.
        launch3 = request(showProgress, { it.getMonthBudget(month) }) { showBudget(it ?: emptyList()) }
    }

    private fun showBudget(list: List<BudgetBean>) {
        // Only the first TOTAL entry is used. The filter below removes every TOTAL entry from the
        // list.
        total = list.firstOrNull { it.budgetType == TOTAL }
        typeAdapter.setList(list.filter { it.budgetType != TOTAL })
        val budget = total
        // Only an explicit true counts as overspent. Null shows as within budget.
        val exceed = budget?.overspendingFlag == true
        findViewById<TextView>(R.id.tv_budget).text = budget?.budgetAmount ?: "0"
        findViewById<TextView>(R.id.tv_expend).text = budget?.expendAmount ?: "0"
        findViewById<TextView>(R.id.tv_residue).text = budget?.budgetBalanceAmount ?: "0"
        findViewById<TextView>(R.id.tv_residue).setTextColor(Color.parseColor(if (exceed) "#F4422E" else "#383838"))
        findViewById<TextView>(R.id.tv_percent).text = budget?.budgetBalancePercentage ?: "0%"
        findViewById<LinearLayout>(R.id.ll_no_exceed).visibility = if (exceed) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_exceed).visibility = if (exceed) View.VISIBLE else View.GONE
        val ratio = budget?.budgetBalanceRatio ?: 0.0
        // ratio is a fraction, so 0.356 becomes 35 after truncation. Negative values clamp to 0.
        // Nothing caps the value at 100.
        findViewById<CirclePgBar>(R.id.circle_pgbar).setProgress((ratio * 100).toInt().coerceAtLeast(0), true)
    }

    /** 一项预算的操作：修改金额、删除（删总预算会一并删掉分类预算）、关闭 */
    private fun showEditPopup(budget: BudgetBean) {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_budget_edit, null)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val isSum = budget.budgetType == TOTAL
        val title = budget.budgetName ?: ""
        // A budget without a type is edited as a category budget.
        val budgetType = budget.budgetType ?: CATEGORY
        view.findViewById<TextView>(R.id.tv_title).text = "$title  ${budget.budgetAmount}"
        view.findViewById<TextView>(R.id.tv_edit).setOnClickListener(
            EditPopupConfirmListener(this, title, popup, title, budgetType, budget.id, budget.budgetAmount ?: "")
        )
        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener(BudgetDeleteClickListener(this, isSum, popup, budget.id))
        view.findViewById<TextView>(R.id.tv_close).setOnClickListener(EditPopupDismissListener(popup))
        popup.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /** 填预算金额：新增时按当前分类和月份新建，修改时改这一项的金额 */
    fun showAppendPopup(title: String, budgetType: Int, id: Long, isAppend: Boolean, isEdit: Boolean, amount: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.popup_budget_append, null)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Ref holders let the watcher and the sure click share the latest text and its validity.
        val input = Ref.ObjectRef<String>().apply { element = amount }
        val isSure = Ref.BooleanRef()
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        val etAmount = view.findViewById<EditText>(R.id.et_amount)
        view.findViewById<TextView>(R.id.tv_title).text = title
        // The watcher is attached before setText so the prefilled amount is checked and copied
        // into input.
        etAmount.addTextChangedListener(AppendAmountWatcher(input, isSure, tvSure))
        etAmount.setText(amount)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { popup.dismiss() }
        tvSure.setOnClickListener {
            // Ignored until the watcher marks the input as valid.
            if (!isSure.element) return@setOnClickListener
            val bean = CreateBudgetBean()
            // 0 for a new budget, or the existing id for an edit.
            bean.id = id
            // Uses billName, the name last passed to setBillName, not the title parameter.
            bean.budgetName = billName
            // BigDecimal(String) throws on text that is not a number, so isSure may only be true
            // for parsable input.
            bean.budgetAmount = BigDecimal(input.element)
            bean.budgetType = budgetType
            bean.yearMonthPeriod = month
            popup.dismiss()
            // Only an append that is not an edit creates a budget. Every other case updates it
            // with a put.
            saveBudget(bean, isAppend && !isEdit)
        }
        popup.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun saveBudget(bean: CreateBudgetBean, isNew: Boolean) {
        // Once the save callback runs, the budget reloads without a second progress dialog.
        launch3 = request(true, { if (isNew) it.postCreateBudget(bean) else it.putBudget(bean) }) { requestBudget(false) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels only the job currently held in launch3.
        launch3?.cancel()
    }

    /** 分类预算：分类、预算、已花、剩余（超支时标红） */
    private class TypeBudgetAdapter : BaseQuickAdapter<BudgetBean, BaseViewHolder>(R.layout.item_budget) {
        override fun convert(holder: BaseViewHolder, item: BudgetBean) {
            holder.setText(R.id.tv_name, item.budgetName)
            holder.setText(R.id.tv_amount, "预算 ${item.budgetAmount}  已花 ${item.expendAmount}")
            // removePrefix strips a leading minus if there is one, so -12.50 shows as 超支 12.50.
            holder.setText(R.id.tv_balance, if (item.overspendingFlag == true) "超支 ${item.budgetBalanceAmount?.removePrefix("-")}" else "剩余 ${item.budgetBalanceAmount}")
            holder.setTextColor(R.id.tv_balance, Color.parseColor(if (item.overspendingFlag == true) "#F4422E" else "#3EC1A3"))
        }
    }

    companion object {
        /**
         * budgetType values: TOTAL is the month's overall budget, CATEGORY is a per-category
         * budget.
         */
        const val TOTAL = 1
        const val CATEGORY = 2
    }
}
