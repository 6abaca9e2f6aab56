/*
 * Shows one bill's details, taken from intent extras, and lets the user share, edit or delete it.
 * initView copies the extras into the fields and calls refreshData, which fills the text views
 * and, through setColor, picks the category icon and title bar colour from the bill name. Editing
 * opens the append screen with request code 100, and onActivityResult copies the returned bean
 * back into the fields and refreshes. Deleting goes through a confirm dialog: online it calls the
 * delete API in a coroutine held in launch1, which onDestroy cancels; offline it removes the bill
 * from the cached month list in shared preferences and lowers the stored totals.
 */
package com.cytaria.accounting.easy.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.LocalBillInfo
import com.cytaria.accounting.easy.bean.SingleBillBean
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.ui.home.SharePicJDActivity as SharePicEasyActivity
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.phone.dialog.DeleteDialog
import com.cytaria.accounting.easy.util.ToastUtils
import org.jetbrains.anko.backgroundColorResource
import com.cytaria.accounting.easy.ui.home.bill.AppendBillJDActivity as AppendBillEasyActivity

/**
 * 账单详情
 */
class BillDetailsEasyActivity : BaseEasyActivity() {

    /**
     * Id of the bill itself; it stays 0 when the extra is missing, and it is matched against
     * userAccountBooks ids in the offline delete.
     */
    var billId: Long = 0
    /**
     * Id of the day entry that holds the bill, matched against dailyBillDetailList ids offline;
     * onActivityResult never updates it.
     */
    var dailyBillId: Long = 0
    /**
     * Either the income label "收入" or the expenditure label "支出"; the offline delete subtracts
     * from income totals only when it equals "收入", and setColor uses it for the two name-dependent
     * cases.
     */
    var billTypeName = ""
    var billName: String? = null
    /**
     * Amount as a decimal string, parsed with BigDecimal in the offline delete, so it must be a
     * valid number there.
     */
    var billAmount  = ""
    var billDate: String? = null
    var remarks: String? = null
    /**
     * Month key compared with LocalBillInfo.date to find the cached month; it stays empty when the
     * extra is absent, and then no month matches.
     */
    var chooseMonth: String = ""
    /**
     * Job of the online delete request, kept so onDestroy can cancel it.
     */
    private var launch1: Job? = null

    /**
     * The base activity inflates this layout id, given as a literal resource number.
     */
    override fun setLayoutId(): Int = 2131427363

    override fun initData() {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Sharing passes the display fields plus share = 1 to the share screen; nothing comes back
        // from it.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_share), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(this@BillDetailsEasyActivity, SharePicEasyActivity::class.java)
                intent.putExtra("billDate", billDate)
                intent.putExtra("billName", billName)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("share", 1)
                startActivity(intent)
            }
        })

        // Editing sends every field with isAppend = 2 and waits for the result under request code
        // 100, which onActivityResult checks.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_editor), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@BillDetailsEasyActivity, "editBill")
                val intent = Intent(this@BillDetailsEasyActivity, AppendBillEasyActivity::class.java)
                intent.putExtra("isAppend", 2)
                intent.putExtra("billId", billId)
                intent.putExtra("dailyBillId", dailyBillId)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billName", billName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("billDate", billDate)
                intent.putExtra("remarks", remarks)
                intent.putExtra("chooseMonth", chooseMonth)
                startActivityForResult(intent, 100)
            }
        })


        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_delete), object : RxUtils.OnEvent {
            override fun onEventClick() {

                val confirmDialog = DeleteDialog(this@BillDetailsEasyActivity)
                confirmDialog.setOnDeleteClickListener(object : DeleteDialog.DeleteListener {
                    override fun delete() {
                        MobclickAgent.onEvent(this@BillDetailsEasyActivity, "deleteBill")
                        // Online, the server deletes the bill; offline, the cached list is edited
                        // by hand so the month and day totals stay consistent with the removed
                        // entry.
                        if (ToastUtils.isNetworkAvailable()) {
                            deleteBill(billId )
                        } else {
                            // The cached data is a list of month entries, each holding a home bill
                            // with day entries, and each day entry holding its account book items.
                            val list = SharedPreUtils.getInstance().getDataList("billInfoList")
                            // Set once the matching item is removed, so no later month, day or
                            // item is changed even if ids repeat.
                            var isReduceComplete = false
                            if (list != null) {
                                for (info: LocalBillInfo in list) {
                                    val month = info.date
                                    // Only the month equal to chooseMonth is searched; if none
                                    // matches, the list is saved back unchanged but the toast and
                                    // finish still run.
                                    if (chooseMonth == month && !isReduceComplete) {//当前月份
                                        val homeBillBean = info.homeBillBean!!
                                        val dailyBillDetailList =
                                            homeBillBean.dailyBillDetailList!!
                                        for (dailyBill in dailyBillDetailList) {
                                            if (dailyBill.id.equals(dailyBillId) && !isReduceComplete) {//当前日期
                                                val userAccountBooks = dailyBill.userAccountBooks!!
                                                for (userBook in userAccountBooks) {
                                                    if (userBook.id.equals(billId) && !isReduceComplete) {//当前账目
                                                        // Example: day income "100.50" minus bill amount
                                                        // "20" gives "80.50", and the same amount is also
                                                        // taken off the month total, so both levels drop
                                                        // together.
                                                        if (billTypeName == "收入") {//账单为收入 删减当日收入以及本月收入
                                                            val dayAmount =
                                                                BigDecimal(dailyBill.incomeAmount).subtract(
                                                                    BigDecimal(billAmount)
                                                                )
                                                            dailyBill.incomeAmount = dayAmount.toString()
                                                            val amount =
                                                                BigDecimal(homeBillBean.totalIncomeAmount).subtract(
                                                                    BigDecimal(billAmount)
                                                                )
                                                            homeBillBean.totalIncomeAmount =
                                                                amount.toString()
                                                        } else { //账单为支出 删减当日支出以及本月支出
                                                            val dayAmount =
                                                                BigDecimal(dailyBill.expenditureAmount).subtract(
                                                                    BigDecimal(billAmount)
                                                                )
                                                            dailyBill.expenditureAmount =
                                                                dayAmount.toString()
                                                            val amount =
                                                                BigDecimal(homeBillBean.totalExpenditureAmount).subtract(
                                                                    BigDecimal(billAmount)
                                                                )
                                                            homeBillBean.totalExpenditureAmount =
                                                                amount.toString()
                                                        }
                                                        // Removing while iterating is followed at once by
                                                        // break, so the loop never advances over the changed
                                                        // list.
                                                        userAccountBooks.remove(userBook)
                                                        isReduceComplete = true
                                                        break
                                                    }
                                                }
                                                // A day left with no items is dropped from the
                                                // month; this check runs for the matched day even if
                                                // no item in it matched, and the break ends the day
                                                // loop right after removing.
                                                if (userAccountBooks.size == 0) {
                                                    dailyBillDetailList.remove(dailyBill)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // Writes the whole month list back, including months that were not
                                // touched. When the cached list is null, nothing is saved, no
                                // toast is shown and the screen stays open.
                                SharedPreUtils.getInstance().setDataList("billInfoList", list)
                                ToastUtils.showToast("删除成功")
                                finish()
                            }
                        }
                    }
                })
                confirmDialog.show()
            }
        })
    }

    /**
     * billTypeName and billAmount are read with !!, so the caller must supply both extras;
     * billName must also be non-null because refreshData passes it to setColor with !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this,"billDetails")
        billId = intent.getLongExtra("billId", 0)
        billTypeName =  intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0)
        // chooseMonth keeps its empty default when the extra is missing.
        intent.getStringExtra("chooseMonth")?.let { chooseMonth = it }
        refreshData()

    }


    /**
     * Only request code 100 with non-null data is handled; resultCode is not checked, and
     * dailyBillId and chooseMonth keep their old values.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            if (data != null) {
                val singleBillBean = data.getSerializableExtra("singleBillBean") as SingleBillBean
                // billType 1 maps to the income label; any other value maps to the expenditure
                // label.
                if (singleBillBean.billType == 1) {
                    billTypeName = "收入"
                } else {
                    billTypeName = "支出"
                }
                billId = singleBillBean.id

                billName = singleBillBean.billName
                // The amount is stored as text, so later offline deletes parse it again with
                // BigDecimal.
                billAmount = singleBillBean.billAmount.toString()
                billDate = singleBillBean.billDate
                remarks = singleBillBean.remarks

                refreshData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The scope is not tied to the activity, so without this cancel a running delete could
        // still dismiss dialogs, show a toast or call finish after the screen is gone.
        launch1?.cancel()
    }

    /**
     * 刷新页面
     */
    fun refreshData() {
        // Called from initView and again after an edit, so every view is rewritten from the
        // current fields each time.
        findViewById<TextView>(R.id.tv_type_name).text = billTypeName
        findViewById<TextView>(R.id.tv_bill_name).text = billName
        findViewById<TextView>(R.id.tv_amount).text = billAmount
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remarks).text = remarks
        setColor(billName!!, billTypeName)
    }

    /**
     * 删除账单
     */
    fun deleteBill(billId: Long) {
        // A second network check runs here; on failure it only shows the connection error toast.
        if (isInternetAvailable()) {
            // The job is kept so onDestroy can cancel it. The request runs inside launch1, so
            // cancelling launch1 cancels it, and the surrounding try covers its failures.
            launch1 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    withContext(Dispatchers.Main) {
                        val apiService = EasyRetrofitClient(1)
                            .service
                        val mData = apiService.deleteBill(billId)
                        dismissProgressDialog()
                        // Code 200 means the bill was removed and the screen closes; any other
                        // code either sends the user to login when the token check matches, or
                        // shows the server message.
                        when (mData.code) {
                            200 -> {
                                ToastUtils.showToast("删除成功")
                                finish()
                            }

                            else -> {
                                if (ToastUtils.isTokenInvalid(mData.code,mData.message)){
                                    ToastUtils.jumpToLogin(this@BillDetailsEasyActivity)
                                }else{
                                    ToastUtils.showToast(mData.message)
                                }
                            }
                        }
                    }

                } catch (e: Exception) {
                    // Cancellation from onDestroy is rethrown so it is not shown to the user as an
                    // error toast.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    ToastUtils.showToast(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils.showToast("网络连接失败")
        }
    }


    /**
     * 根据账单名称设置图标与标题栏颜色
     */
    fun setColor(billName: String, billTypeName: String) {
        // Default icon and colour; each case below overrides one or both, so cases that set only
        // the icon keep the default colour, and unknown names keep the default icon but get their
        // own colour.
        var photo = 2131492894
        var bgColor = 2131034189
        when (billName) {
            "亲友" -> {
                photo = 2131492957
                bgColor = 2131034180
            }
            "书籍" -> {
                photo = 2131492972
                bgColor = 2131034188
            }
            "住房" -> {
                photo = 2131492997
            }
            "交通" -> {
                photo = 2131492920
                bgColor = 2131034162
            }
            "其他" -> {
                // For "其他" an expenditure keeps the default icon and changes only the colour,
                // while income changes both.
                if (billTypeName == "支出") {
                    bgColor = 2131034175
                } else {
                    photo = 2131492913
                    bgColor = 2131034188
                }
            }
            "办公" -> {
                photo = 2131492880
                bgColor = 2131034186
            }
            "兼职" -> {
                photo = 2131492916
                bgColor = 2131034175
            }
            "医疗" -> {
                photo = 2131492989
                bgColor = 2131034168
            }
            "娱乐" -> {
                photo = 2131492993
                bgColor = 2131034175
            }
            "学习" -> {
                photo = 2131492984
            }
            "孩子" -> {
                photo = 2131492909
                bgColor = 2131034168
            }
            "居家" -> {
                photo = 2131492918
                bgColor = 2131034180
            }
            "宠物" -> {
                photo = 2131492888
                bgColor = 2131034162
            }
            "工资" -> {
                photo = 2131492901
                bgColor = 2131034192
            }
            "彩票" -> {
                photo = 2131492886
            }
            "快递" -> {
                photo = 2131492924
                bgColor = 2131034192
            }
            "捐赠" -> {
                photo = 2131492922
                bgColor = 2131034188
            }
            "数码" -> {
                photo = 2131492976
                bgColor = 2131034175
            }
            "日用" -> {
                photo = 2131492959
                bgColor = 2131034175
            }
            "旅行" -> {
                photo = 2131492935
                bgColor = 2131034162
            }
            "服饰" -> {
                photo = 2131492897
                bgColor = 2131034162
            }
            "水果" -> {
                photo = 2131492968
            }
            "汽车" -> {
                photo = 2131492955
                bgColor = 2131034180
            }
            "烟酒" -> {
                photo = 2131492991
                bgColor = 2131034192
            }
            "理财" -> {
                photo = 2131492926
                bgColor = 2131034186
            }
            "社交" -> {
                photo = 2131492974
                bgColor = 2131034186
            }
            "礼物" -> {
                photo = 2131492933
                bgColor = 2131034175
            }
            "礼金" -> {
                // "礼金" uses a different icon and colour for expenditure than for income.
                if (billTypeName == "支出") {
                    photo = 2131492892
                    bgColor = 2131034192
                } else {
                    photo = 2131492911
                    bgColor = 2131034162
                }
            }
            "维修" -> {
                photo = 2131492982
                bgColor = 2131034168
            }
            "美容" -> {
                photo = 2131492943
                bgColor = 2131034192
            }
            "蔬菜" -> {
                photo = 2131492962
                bgColor = 2131034188
            }
            "购物" -> {
                photo = 2131492899
                bgColor = 2131034186
            }
            "运动" -> {
                photo = 2131492987
                bgColor = 2131034168
            }
            "通讯" -> {
                photo = 2131492978
                bgColor = 2131034186
            }
            "长辈" -> {
                photo = 2131492995
                bgColor = 2131034188
            }
            "零食" -> {
                photo = 2131492931
                bgColor = 2131034180
            }
            "餐饮" -> {
                photo = 2131492890
                bgColor = 2131034192
            }
            else -> {
                bgColor = 2131034168
            }
        }

        // The icon is loaded by resource id through Glide, and the title bar colour is applied as
        // a colour resource, so both values must be valid resource ids.
        Glide.with(this).load(photo).into(findViewById<ImageView>(R.id.iv_type))
        findViewById<RelativeLayout>(R.id.rl_title).backgroundColorResource = bgColor

    }
}
