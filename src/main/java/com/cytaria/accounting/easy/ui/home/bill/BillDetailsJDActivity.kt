/*
 * Shows one bookkeeping entry passed in through intent extras, and lets the user share, edit or
 * delete it. initView copies the extras into the mutable fields, and refreshData pushes those
 * fields into the views, with setColor picking the category icon and title-bar color. An edit
 * returns through onActivityResult, which overwrites the fields and calls refreshData again.
 * Deletion goes to the server through deleteBill when the user is logged in; otherwise it edits
 * the month list stored under "billInfoList" and adjusts its day and month totals. The server
 * request's job is kept in launch1 so that onDestroy can cancel it.
 */
package com.cytaria.accounting.easy.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.LocalBillInfo as JDLocalBillInfo
import com.cytaria.accounting.easy.bean.SingleBillBean as JDSingleBillBean
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.home.SharePicJDActivity
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.cytaria.accounting.easy.util.ViewUtils
import app.phone.dialog.DeleteDialog
import com.cytaria.accounting.easy.util.ToastUtils.goToLogin
import com.cytaria.accounting.easy.util.ToastUtils.isLogin
import com.cytaria.accounting.easy.util.ToastUtils.isTokenInvalid
import com.cytaria.accounting.easy.util.ToastUtils.showShort

/**
 * 记账详情
 */
class BillDetailsJDActivity : BaseJDActivity() {

    /**
     * Holds "收入" or "支出". The local delete and setColor branch on exactly these strings, so any
     * other text is treated as an expense.
     */
    var billTypeName = ""//名称
    var billId: Long = 0 //id
    var billName: String? = null //分类名称
    var billAmount = ""//金额
    var billDate: String? = null //记账日期
    var remarks: String? = null //记账 备注
    /**
     * Identifies the day group inside the stored month. The local delete uses it to find the day
     * whose entry should be removed.
     */
    var dailyBillId: Long = 0 //日账单id
    /**
     * The month key of the entry. The local delete compares it with LocalBillInfo.date, and it
     * stays empty when the launching intent has no "chooseMonth" extra.
     */
    var chooseMonth = ""

    /**
     * The layout must contain every view id looked up below, or findViewById returns null and the
     * non-null TextView/ImageView access fails.
     */
    override fun setLayoutId(): Int = R.layout.activity_bill_details

    override fun initView(savedInstanceState: Bundle?) {
        // Reports a "billDetails" analytics event each time the screen opens.
        MobclickAgent.onEvent(this, "billDetails")
        billId = intent.getLongExtra("billId", 0)
        // The !! makes "billTypeName" and "billAmount" required extras: opening the screen without
        // them throws before anything is shown.
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0)
        // The field is overwritten only when the extra exists, so an absent extra leaves the empty
        // default.
        intent.getStringExtra("chooseMonth")?.let {
            chooseMonth = it
        }
        // Runs after all fields are filled, because refreshData reads them and requires billName
        // to be non-null.
        refreshData()
    }

    override fun initData() {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The click handler is registered through JDRxUtils.doubleClick rather than a plain
        // listener. The share screen receives only the display values, not the ids.
        JDRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_share), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                var intent = Intent(this@BillDetailsJDActivity, SharePicJDActivity::class.java)
                intent.putExtra("billDate", billDate)
                intent.putExtra("billName", billName)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("share", 1)
                startActivity(intent)

            }
        })


        // Sends every current value to the editor so it opens pre-filled. Request code 100 is the
        // one onActivityResult checks for.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_editor), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@BillDetailsJDActivity, "editBill")
                val intent = Intent(this@BillDetailsJDActivity, AppendBillJDActivity::class.java)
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

        // Nothing is deleted until the dialog calls back delete(). The login state at that moment
        // decides between the server request and the local list.
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_delete), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                var deleteDialog = DeleteDialog(this@BillDetailsJDActivity)
                deleteDialog.setOnDeleteClickListener(object : DeleteDialog.DeleteListener {
                    override fun delete() {
                        MobclickAgent.onEvent(this@BillDetailsJDActivity, "deleteBill")
                        if (isLogin()) {
                            deleteBill(billId)
                        } else {
                            // Offline path. The stored list is searched by month (info.date ==
                            // chooseMonth), then day (daily.id == dailyBillId), then entry (ua.id
                            // == billId). judge stops further matches once one entry has been
                            // removed.
                            val list: List<JDLocalBillInfo>? =
                                JDSharedPreUtils.getInstance().getDataList("billInfoList")
                            var judge = false
                            if (list != null) {
                                for (info in list) {

                                    if (chooseMonth == info.date) {
                                        if (!judge) {
                                            // A month that matches must have a homeBillBean and a
                                            // dailyBillDetailList, or the !! throws.
                                            val homeBillBean = info.homeBillBean!!
                                            val dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                            for (daily in dailyBillDetailList) {
                                                if (daily.id == dailyBillId) {
                                                    if (!judge) {
                                                        val userAccountBooks = daily.userAccountBooks!!
                                                        for (ua in userAccountBooks) {
                                                            if (ua.id == billId) {
                                                                if (!judge) {
                                                                    // The amount is subtracted from both the day and the
                                                                    // month total of the matching side. Example: day
                                                                    // income "120.50" minus billAmount "20.5" stores
                                                                    // "100.00", since BigDecimal keeps the larger scale.
                                                                    if (billTypeName == "收入") {
                                                                        daily.incomeAmount =
                                                                            BigDecimal(daily.incomeAmount).subtract(
                                                                                BigDecimal(
                                                                                    billAmount
                                                                                )
                                                                            ).toString()
                                                                        homeBillBean.totalIncomeAmount =
                                                                            BigDecimal(homeBillBean.totalIncomeAmount).subtract(
                                                                                BigDecimal(billAmount)
                                                                            ).toString()
                                                                    } else {
                                                                        daily.expenditureAmount =
                                                                            BigDecimal(daily.expenditureAmount).subtract(
                                                                                BigDecimal(
                                                                                    billAmount
                                                                                )
                                                                            ).toString()
                                                                        homeBillBean.totalExpenditureAmount =
                                                                            BigDecimal(homeBillBean.totalExpenditureAmount).subtract(
                                                                                BigDecimal(billAmount)
                                                                            ).toString()
                                                                    }

                                                                    // The loop breaks right after removing the entry, so
                                                                    // the list is not iterated again after the change.
                                                                    userAccountBooks.remove(ua)
                                                                    judge = true
                                                                    break
                                                                }

                                                            }
                                                        }

                                                        // After the removal, a day with no entries left is
                                                        // dropped from the month. This check only runs for
                                                        // the day whose id matched.
                                                        if (userAccountBooks.size == 0) {
                                                            dailyBillDetailList.remove(daily)
                                                            break
                                                        }
                                                    }
                                                }
                                            }

                                        }

                                    }


                                }
                                // The whole list is written back and the screen closes, even if no
                                // entry matched. When nothing is stored under the key (list is
                                // null), the dialog action does nothing.
                                JDSharedPreUtils.getInstance().setDataList("billInfoList", list)
                                showShort("删除成功")
                                finish()
                            }

                        }


                    }

                })
                deleteDialog.show()
            }
        })
    }


    /**
     * Keeps the server-delete coroutine so that onDestroy can cancel it.
     */
    private var launch1: Job? = null

    private fun deleteBill(billId: Long) {
        // Without a connection, no request is made; the user only sees the failure toast.
        if (isInternetAvailable()) {   //判断联网
            launch1 = CoroutineScope(Dispatchers.IO).launch {

                try {
                    // The request runs inside launch1, so cancelling launch1 in onDestroy stops
                    // it, and exceptions thrown inside it are caught by the surrounding try.
                    withContext(Dispatchers.IO) {
                        // EasyRetrofitClientJD is built with argument 1 and its service's
                        // deleteBill is called with the entry id.
                        val billResponse = EasyRetrofitClientJD(1).service.deleteBill(billId)
                        dismissProgressDialog()
                        // Only code 200 counts as success, which closes the screen. Other codes
                        // either send the user to login, when isTokenInvalid accepts the code and
                        // message, or show the server's message.
                        if (billResponse.code == 200) {
                            showShort("删除成功")
                            finish()
                        } else {
                            if (isTokenInvalid(
                                    billResponse.code,
                                    billResponse.message
                                )
                            ) {
                                goToLogin(this@BillDetailsJDActivity)
                            } else {
                                showShort(billResponse.message)
                            }


                        }

                    }

                } catch (e: Exception) {
                    // Cancellation is rethrown so that a cancel from onDestroy ends the coroutine
                    // instead of being shown as an error toast.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    showShort(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            showShort("网络连接失败")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result for request 100 that carries data updates the screen. The extra
        // "singleBillBean" must then hold a JDSingleBillBean, or the cast throws.
        if (requestCode == 100 && data != null) {
            val singleBillBean = data.getSerializableExtra("singleBillBean") as JDSingleBillBean
            // A billType that converts to 1 means income. Null or any other value is shown as
            // expense.
            if (singleBillBean.billType != null && singleBillBean.billType!!.toInt() == 1) {
                billTypeName = "收入"
            } else {
                billTypeName = "支出"
            }
            // dailyBillId and chooseMonth are not in the result and keep their values from the
            // launching intent.
            billId = singleBillBean.id
            billName = singleBillBean.billName
            billAmount = singleBillBean.billAmount.toString()//记账金额
            billDate = singleBillBean.billDate
            remarks = singleBillBean.remarks

            // Redraws the views, including the icon and color, from the updated fields.
            refreshData()

        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy. It is a no-op when no server delete was started.
        launch1?.cancel()
    }


    /**
     * Called from initView and after each edit result, and reads only the fields. billName must be
     * non-null because setColor takes a non-null String.
     */
    fun refreshData() {

        findViewById<TextView>(R.id.tv_type_name).text = "$billTypeName"
        findViewById<TextView>(R.id.tv_bill_name).text = billName//分类名称
        findViewById<TextView>(R.id.tv_amount).text = "$billAmount"//金额
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remarks).text = remarks
        setColor(billName!!, billTypeName)

    }

    /**
     *  设置顶部背景
     * */
    fun setColor(billName: String, billTypeName: String) {
        // 图标资源id与标题栏颜色资源id
        var res = R.mipmap.type_other_out
        var color = R.color.type_gray
        when (billName) {
            "餐饮" -> {
                res = R.mipmap.type_food
                color = R.color.type_red
            }
            "零食" -> {
                res = R.mipmap.type_snacks
                color = R.color.type_amber
            }
            "水果" -> {
                res = R.mipmap.type_fruit

            }
            "蔬菜" -> {
                res = R.mipmap.type_vegetables
                color = R.color.type_slate
            }
            "日用" -> {
                res = R.mipmap.type_daily
                color = R.color.type_purple
            }
            "服饰" -> {
                res = R.mipmap.type_clothes
                color = R.color.type_blue
            }
            "宠物" -> {
                res = R.mipmap.type_pet
                color = R.color.type_blue
            }
            "住房" -> {
                res = R.mipmap.type_housing
            }
            "交通" -> {
                res = R.mipmap.type_traffic
                color = R.color.type_blue
            }
            "通讯" -> {
                res = R.mipmap.type_communication
                color = R.color.type_teal
            }
            "数码" -> {
                res = R.mipmap.type_digital
                color = R.color.type_purple
            }
            "美容" -> {
                res = R.mipmap.type_beauty
                color = R.color.type_red
            }
            "运动" -> {
                res = R.mipmap.type_sports
                color = R.color.type_orange
            }
            "维修" -> {
                res = R.mipmap.type_repair
                color = R.color.type_orange
            }
            "医疗" -> {
                res = R.mipmap.type_medical
                color = R.color.type_orange
            }
            "烟酒" -> {
                res = R.mipmap.type_tobacco
                color = R.color.type_red
            }
            "学习" -> {
                res = R.mipmap.type_study
            }
            "旅行" -> {
                res = R.mipmap.type_travel
                color = R.color.type_blue
            }
            "礼金" -> {
                if (billTypeName == "支出") {
                    res = R.mipmap.type_gift_money_out
                    color = R.color.type_red
                } else {
                    res = R.mipmap.type_gift_money_in
                    color = R.color.type_blue
                }
            }
            "礼物" -> {
                res = R.mipmap.type_gift
                color = R.color.type_purple
            }
            "捐赠" -> {
                res = R.mipmap.type_donation
                color = R.color.type_slate
            }
            "长辈" -> {
                res = R.mipmap.type_elders
                color = R.color.type_slate
            }
            "孩子" -> {
                res = R.mipmap.type_child
                color = R.color.type_orange
            }
            "书籍" -> {
                res = R.mipmap.type_books
                color = R.color.type_slate
            }
            "兼职" -> {
                res = R.mipmap.type_part_time
                color = R.color.type_purple
            }
            "理财" -> {
                res = R.mipmap.type_finance
                color = R.color.type_teal
            }
            "其他" -> {
                if (billTypeName == "支出") {
                    color = R.color.type_purple
                } else {
                    res = R.mipmap.type_other_in
                    color = R.color.type_slate
                }
            }
            "工资" -> {
                res = R.mipmap.type_salary
                color = R.color.type_red
            }
            "快递" -> {
                res = R.mipmap.type_express
                color = R.color.type_red
            }
            "彩票" -> {
                res = R.mipmap.type_lottery

            }
            "办公" -> {
                res = R.mipmap.type_office
                color = R.color.type_teal
            }
            "亲友" -> {
                res = R.mipmap.type_relatives
                color = R.color.type_amber
            }
            "汽车" -> {
                res = R.mipmap.type_car
                color = R.color.type_amber
            }
            "社交" -> {
                res = R.mipmap.type_social
                color = R.color.type_teal

            }
            "居家" -> {
                res = R.mipmap.type_home
                color = R.color.type_amber
            }
            "购物" -> {
                res = R.mipmap.type_shopping
                color = R.color.type_teal
            }
            "娱乐" -> {
                res = R.mipmap.type_entertainment
                color = R.color.type_purple
            }
            else -> {
                color = R.color.type_orange
            }


        }
        // Loads the chosen drawable resource into the type icon through Glide. The color resource
        // id is passed to ViewUtils to set the title bar background.
        Glide.with(this).load(res).into(findViewById<ImageView>(R.id.iv_type))
        ViewUtils.setBackground(findViewById<RelativeLayout>(R.id.rl_title), color)

    }


}
