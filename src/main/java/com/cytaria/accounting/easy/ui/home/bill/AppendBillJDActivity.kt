package com.cytaria.accounting.easy.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.phone.dialog.DateDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.HomeBillBean
import com.cytaria.accounting.easy.bean.LocalBillInfo
import com.cytaria.accounting.easy.bean.SingleBillBean
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.DateUtil
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.ToastUtils
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Job

/**
 * 记一笔 / 修改账单：选收支类型和分类，填金额、日期和备注。已登录时保存到服务器，未登录时保存在本机
 * （billInfoList，按月、按天汇总），登录后由首页上传。修改时把改好的账单（singleBillBean）带回详情页。
 */
class AppendBillJDActivity : BaseJDActivity() {
    /**
     * billType holds INCOME or EXPENSE. After showType, billName is always a name from the list
     * currently shown.
     */
    private var billType = EXPENSE
    private var billName = ""
    private var billDate = DateUtil.getCurDate("yyyy-MM-dd")
    /**
     * The edit-only fields keep the bill's original ids, amount, type name and month, so the old
     * entry can be backed out of the local data.
     */
    private var isEdit = false
    private var billId = 0L
    private var dailyBillId = 0L
    private var oldAmount = ""
    private var oldTypeName = ""
    private var chooseMonth = ""
    private var launch: Job? = null
    private val typeAdapter = TypeAdapter()

    override fun setLayoutId(): Int = R.layout.activity_append_bill

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        val rvType = findViewById<RecyclerView>(R.id.rv_type)
        rvType.layoutManager = GridLayoutManager(this, 5)
        rvType.adapter = typeAdapter
        // An isAppend of 2 means edit. Any other value, including a missing extra, adds a new
        // bill.
        isEdit = intent.getIntExtra("isAppend", 1) == 2
        if (isEdit) {
            billId = intent.getLongExtra("billId", 0)
            dailyBillId = intent.getLongExtra("dailyBillId", 0)
            oldTypeName = intent.getStringExtra("billTypeName") ?: ""
            // The type comes from the old type name, and only "收入" counts as income.
            billType = if (oldTypeName == "收入") INCOME else EXPENSE
            billName = intent.getStringExtra("billName") ?: ""
            oldAmount = intent.getStringExtra("billAmount") ?: ""
            billDate = intent.getStringExtra("billDate") ?: billDate
            chooseMonth = intent.getStringExtra("chooseMonth") ?: ""
            findViewById<EditText>(R.id.et_amount).setText(oldAmount)
            findViewById<EditText>(R.id.et_remarks).setText(intent.getStringExtra("remarks"))
        }
        // This runs after the edit extras are read, so a billName that is not in the list gets
        // replaced.
        showType()
        findViewById<TextView>(R.id.tv_date).text = billDate
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_expend_tab).setOnClickListener {
            billType = EXPENSE
            // Clearing the name makes showType pick the first category of the new list.
            billName = ""
            showType()
        }
        findViewById<TextView>(R.id.tv_income_tab).setOnClickListener {
            billType = INCOME
            billName = ""
            showType()
        }
        typeAdapter.setOnItemClickListener { _, _, position ->
            billName = typeAdapter.data[position].first
            // The whole grid is redrawn so the previously selected cell loses its highlight.
            typeAdapter.notifyDataSetChanged()
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_date), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val dialog = DateDialog(this@AppendBillJDActivity, billDate)
                dialog.window?.setGravity(Gravity.BOTTOM)
                dialog.setListener(object : DateDialog.Listener {
                    override fun onYes(date: String) {
                        billDate = date
                        findViewById<TextView>(R.id.tv_date).text = date
                        dialog.dismiss()
                    }

                    override fun onNo() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_save), object : RxUtils.OnEvent {
            override fun onEventClick() {
                save()
            }
        })
    }

    private fun showType() {
        findViewById<TextView>(R.id.tv_expend_tab).isSelected = billType == EXPENSE
        findViewById<TextView>(R.id.tv_income_tab).isSelected = billType == INCOME
        val types = if (billType == EXPENSE) EXPENSE_TYPES else INCOME_TYPES
        // An unknown or empty name falls back to the first category, so a bill is never saved
        // without a name.
        if (types.none { it.first == billName }) billName = types[0].first
        typeAdapter.setList(types)
    }

    private fun save() {
        // Blank or non-numeric input gives null. Zero and negative amounts are rejected as well.
        val amount = findViewById<EditText>(R.id.et_amount).text.toString().trim().toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0) {
            ToastUtils.showToast("请输入正确的金额")
            return
        }
        val bean = SingleBillBean()
        bean.id = billId
        bean.billType = billType
        bean.billName = billName
        // The amount is stored with exactly two decimals, rounded half up. For example, "12.345"
        // becomes "12.35" and "5" becomes "5.00".
        bean.billAmount = amount.setScale(2, RoundingMode.HALF_UP).toPlainString()
        bean.billDate = billDate
        bean.remarks = findViewById<EditText>(R.id.et_remarks).text.toString().trim()
        MobclickAgent.onEvent(this, if (isEdit) "editBill" else "appendBill")
        if (ToastUtils.isLoggedInFlag()) saveToServer(bean) else saveLocally(bean)
    }

    private fun saveToServer(bean: SingleBillBean) {
        // The job is kept so onDestroy can cancel a request that is still pending.
        launch = request(true, { if (isEdit) it.putBillDetails(bean) else it.saveSingleBill(bean) }) { done(bean) }
    }

    /** 未登录：在本机的月账单里先去掉修改前的这笔，再记入这笔，同时更新当天和当月的合计 */
    private fun saveLocally(bean: SingleBillBean) {
        // The whole list is read and written back as one value. Null means nothing has been saved
        // locally yet.
        val list = SharedPreUtils.getInstance().getDataList("billInfoList") ?: ArrayList()
        if (isEdit) {
            // The old bill is looked up under chooseMonth, the month it was listed in. That can
            // differ from the month of the new billDate.
            list.firstOrNull { it.date == chooseMonth }?.homeBillBean?.let { month ->
                val day = month.dailyBillDetailList?.firstOrNull { it.id == dailyBillId }
                // The old amount is subtracted only when the bill was actually found and removed,
                // so the totals are never reduced twice.
                if (day?.userAccountBooks?.removeAll { it.id == billId } == true) {
                    // The old amount is reversed under the old type. oldAmount must be a plain
                    // number, or BigDecimal throws.
                    add(month, day, oldTypeName == "收入", BigDecimal(oldAmount).negate())
                    // A day left with no bills is dropped. The month entry stays, even if it is
                    // now empty.
                    if (day.userAccountBooks.isNullOrEmpty()) month.dailyBillDetailList!!.remove(day)
                }
            }
        } else {
            // A new local bill takes the current time in milliseconds as its id. An edit keeps
            // billId.
            bean.id = System.currentTimeMillis()
        }
        // billDate is yyyy-MM-dd, so its first 7 characters give the yyyy-MM month key.
        val monthKey = billDate.substring(0, 7)
        val info = list.firstOrNull { it.date == monthKey } ?: LocalBillInfo().also {
            it.date = monthKey
            it.homeBillBean = HomeBillBean().apply { dailyBillDetailList = ArrayList() }
            list.add(it)
        }
        val month = info.homeBillBean!!
        val days = month.dailyBillDetailList!!
        val date = DateUtil.strToDate(billDate, "yyyy-MM-dd")
        val day = days.firstOrNull { it.billDate == billDate } ?: HomeBillBean.DailyBillDetail().also {
            // The day id is whole days since the epoch. For example, a time of 172800000 ms gives
            // 2.
            it.id = date.time / 86400000L
            it.billDate = billDate
            it.weekFlag = SimpleDateFormat("EEEE", Locale.CHINA).format(date)
            it.userAccountBooks = ArrayList()
            days.add(it)
            // Days are kept newest first. Sorting the strings works because yyyy-MM-dd is
            // zero-padded.
            days.sortByDescending { d -> d.billDate }
        }
        day.userAccountBooks!!.add(0, HomeBillBean.DailyBillDetail.UserAccountBook().also {
            it.id = bean.id
            it.dailyBillId = day.id
            it.billType = bean.billType
            it.billTypeName = if (billType == INCOME) "收入" else "支出"
            it.billName = bean.billName
            it.billAmount = bean.billAmount!!
            it.billDate = billDate
            it.remarks = bean.remarks
        })
        // When editing, the old amount was already subtracted above, so the totals change by the
        // difference.
        add(month, day, billType == INCOME, BigDecimal(bean.billAmount))
        // The list is written before done() finishes the screen.
        SharedPreUtils.getInstance().setDataList("billInfoList", list)
        done(bean)
    }

    /**
     * The amount may be negative to back out an entry. The existing totals must parse as numbers.
     */
    private fun add(month: HomeBillBean, day: HomeBillBean.DailyBillDetail, income: Boolean, amount: BigDecimal) {
        // For example, "10.50" plus -3.2 gives "7.30".
        fun sum(a: String) = BigDecimal(a).add(amount).setScale(2, RoundingMode.HALF_UP).toPlainString()
        if (income) {
            day.incomeAmount = sum(day.incomeAmount)
            month.totalIncomeAmount = sum(month.totalIncomeAmount)
        } else {
            day.expenditureAmount = sum(day.expenditureAmount)
            month.totalExpenditureAmount = sum(month.totalExpenditureAmount)
        }
    }

    private fun done(bean: SingleBillBean) {
        ToastUtils.showToast("保存成功")
        // The caller gets the saved bean. For a new local bill its id is the timestamp set above.
        setResult(RESULT_OK, Intent().putExtra("singleBillBean", bean))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }

    /** 分类格子：图标、名称，选中的分类高亮 */
    private inner class TypeAdapter : BaseQuickAdapter<Pair<String, Int>, BaseViewHolder>(R.layout.item_bill_type) {
        override fun convert(holder: BaseViewHolder, item: Pair<String, Int>) {
            holder.setImageResource(R.id.iv_type, item.second)
            holder.setText(R.id.tv_type, item.first)
            // "礼金" and "其他" appear in both lists. Matching by name is still unambiguous because
            // only one list is shown at a time.
            holder.itemView.isSelected = item.first == billName
        }
    }

    companion object {
        const val INCOME = 1
        const val EXPENSE = 2
        /**
         * The first entry is the default category when the name is not in the list.
         */
        val EXPENSE_TYPES = listOf(
            "餐饮" to R.mipmap.type_food, "零食" to R.mipmap.type_snacks, "水果" to R.mipmap.type_fruit,
            "蔬菜" to R.mipmap.type_vegetables, "日用" to R.mipmap.type_daily, "服饰" to R.mipmap.type_clothes,
            "购物" to R.mipmap.type_shopping, "交通" to R.mipmap.type_traffic, "汽车" to R.mipmap.type_car,
            "住房" to R.mipmap.type_housing, "居家" to R.mipmap.type_home, "通讯" to R.mipmap.type_communication,
            "数码" to R.mipmap.type_digital, "美容" to R.mipmap.type_beauty, "运动" to R.mipmap.type_sports,
            "维修" to R.mipmap.type_repair, "医疗" to R.mipmap.type_medical, "烟酒" to R.mipmap.type_tobacco,
            "学习" to R.mipmap.type_study, "书籍" to R.mipmap.type_books, "娱乐" to R.mipmap.type_entertainment,
            "旅行" to R.mipmap.type_travel, "社交" to R.mipmap.type_social, "亲友" to R.mipmap.type_relatives,
            "长辈" to R.mipmap.type_elders, "孩子" to R.mipmap.type_child, "宠物" to R.mipmap.type_pet,
            "礼金" to R.mipmap.type_gift_money_out, "礼物" to R.mipmap.type_gift, "捐赠" to R.mipmap.type_donation,
            "快递" to R.mipmap.type_express, "办公" to R.mipmap.type_office, "其他" to R.mipmap.type_other_out
        )
        val INCOME_TYPES = listOf(
            "工资" to R.mipmap.type_salary, "兼职" to R.mipmap.type_part_time, "理财" to R.mipmap.type_finance,
            "礼金" to R.mipmap.type_gift_money_in, "彩票" to R.mipmap.type_lottery, "其他" to R.mipmap.type_other_in
        )
    }
}
