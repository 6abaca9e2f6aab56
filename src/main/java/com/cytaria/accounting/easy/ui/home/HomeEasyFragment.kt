/*
 * Runs the home screen of a bookkeeping app, which shows one month of bills grouped into day
 * header rows followed by their bills. Pulling down steps to the next month and pulling up steps
 * to the previous one. When signed in, month data, deletions and the user profile come from the
 * Retrofit service, and successful server deletions and uploads end in requestData, which refills
 * the shared dataList through setListData. When signed out, the same gestures and deletions read
 * and rewrite the "billInfoList" list kept by SharedPreUtils, and refreshLocalData renders the
 * chosen month from it. EventBus FromLoginMsg events switch between the two modes, and the fields
 * chooseMonth, lastMonth, nextMonth, isRefresh and isLoadMore carry state between these paths.
 */
package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytaria.accounting.easy.R
import app.ui.home.adapter.HomeBillAdapter
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.bean.AllLocalBillCommitBean
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.bean.HomeBillBean
import com.cytaria.accounting.easy.bean.LocalBillInfo
import com.cytaria.accounting.easy.bean.UserBeanMsg
import com.cytaria.accounting.easy.ui.base.BaseFragment as BaseEasyFragment
import com.cytaria.accounting.easy.ui.guide.GuideViewHelper
import com.cytaria.accounting.easy.ui.home.bill.AppendBillJDActivity as AppendBillEasyActivity
import com.cytaria.accounting.easy.ui.home.bill.BillChartJDActivity as BillChartEasyActivity
import com.cytaria.accounting.easy.ui.home.bill.BillDetailsEasyActivity
import com.cytaria.accounting.easy.ui.home.bill.BillEasyActivity
import com.cytaria.accounting.easy.ui.home.out.OutToEasyActivity
import com.cytaria.accounting.easy.ui.home.setting.SettingAllEasyActivity
import com.cytaria.accounting.easy.ui.home.user.UserInfoEasyActivity
import com.cytaria.accounting.easy.util.CornerTransform
import com.cytaria.accounting.easy.util.MmkvUtil
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.fragment_home.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import com.cytaria.accounting.easy.ui.home.SearchJDActivity as SearchEasyActivity
import com.cytaria.accounting.easy.ui.home.BudgetJDActivity as BudgetEasyActivity

/**
 * initView registers for EventBus and builds the list and its adapter, initData wires the gestures
 * and buttons that use that adapter, and onDestroyView unregisters and cancels the requests.
 */
class HomeEasyFragment : BaseEasyFragment() {

    /**
     * Jobs of the coroutines started by requestData (launch), deleteBill (launch1), deleteDayBill
     * (launch2), savaLocalBill (launch3) and getUserBean (launch4); all five are cancelled in
     * onDestroyView, and only launch is cancelled before it is replaced.
     */
    private var launch: Job? = null
    private var launch1: Job? = null
    private var launch2: Job? = null
    private var launch3: Job? = null
    private var launch4: Job? = null

    /**
     * Built in initView over dataList; initData and setListData dereference it with !!, so they
     * require initView to have run first.
     */
    var homeMonthBillAapter: HomeBillAdapter? = null
    /**
     * Month on display as "yyyy-MM"; splitting it on "-" gives the year and month labels, and it
     * is the key both for getMonthBill and for matching LocalBillInfo.date while signed out.
     */
    var chooseMonth = ""
    /**
     * setListData refills this same instance in place, so it must be the list the adapter holds;
     * the sign-out branch of onEvent replaces it and hands the new list to the adapter with
     * setNewInstance.
     */
    var dataList = mutableListOf<HomeSection>()
    /**
     * Neighbour months used by pull-down (nextMonth) and pull-up (lastMonth) when signed in;
     * initView seeds them from the calendar, setListData overwrites them with the values in the
     * loaded month, and an empty value stops navigation in that direction.
     */
    var lastMonth = ""
    var nextMonth = ""

    /**
     * Deletes one bill on the server by its id and reloads the current month on code 200. A
     * login-expired answer wipes the phone, token, cached user and stored data, posts
     * FromLoginMsg(-1) so onEvent resets this screen, and then calls getUserBean, which now sends
     * no token because it was just cleared.
     */
    private fun deleteBill(billId: Long) {
        //发起网络请求
        if (isInternetAvailable()) {
            launch1 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service = EasyRetrofitClient(1).service
                    val result = service.deleteBill(billId)
                    if (result.code == 200) {
                        ToastUtils.showToast("删除成功")
                        // Both flags false means setListData runs neither slide animation for the
                        // reloaded month.
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (ToastUtils.isLoginExpired(result.code, result.message)) {
                            dismissProgressDialog()
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserManager.getInstance().user = null
                            EventBus.getDefault().post(FromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            ToastUtils.showToast("登录失效，请重新登录")
                            getUserBean()
                            return@launch
                        }
                        dismissProgressDialog()
                        ToastUtils.showToast(result.message)
                    }
                } catch (e: Exception) {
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
     * Same flow as deleteBill, but it removes a whole day group by its daily bill id and is
     * tracked by launch2.
     */
    private fun deleteDayBill(dayBillId: Long) {
        if (isInternetAvailable()) {
            launch2 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service = EasyRetrofitClient(1).service
                    val result = service.deleteDayBill(dayBillId)
                    if (result.code == 200) {
                        ToastUtils.showToast("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (ToastUtils.isLoginExpired(result.code, result.message)) {
                            dismissProgressDialog()
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserManager.getInstance().user = null
                            EventBus.getDefault().post(FromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            ToastUtils.showToast("登录失效，请重新登录")
                            getUserBean()
                            return@launch
                        }
                        dismissProgressDialog()
                        ToastUtils.showToast(result.message)
                    }
                } catch (e: Exception) {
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
     * Uploads every locally kept bill in one request, which the sign-in branch of onEvent builds.
     * On code 200 the stored list is replaced by an empty list instead of being removed, so later
     * reads get a non-null empty list and onEvent's size check falls through to requestData.
     */
    private fun savaLocalBill(bean: AllLocalBillCommitBean) {
        launch3 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = EasyRetrofitClient(1).service
                val result = service.postAllLocalBill(bean)
                // The dialog opened in onEvent is dismissed before the code is checked, so the
                // success, error and expiry paths all close it.
                dismissProgressDialog()
                if (result.code == 200) {
                    ToastUtils.showToast("本地数据上传成功")
                    SharedPreUtils.getInstance().setDataList("billInfoList", mutableListOf<LocalBillInfo>())
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                } else {
                    if (ToastUtils.isLoginExpired(result.code, result.message)) {
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().user = null
                        EventBus.getDefault().post(FromLoginMsg(-1))
                        // The bills that were not uploaded stay on the phone for the next sign-in.
                        val localBills = SharedPreUtils.getInstance().getDataList("billInfoList")
                        // clearAllData runs between the read and the rewrite; if nothing was
                        // stored, localBills is null and nothing is written back.
                        SharedPreUtils.getInstance().clearAllData()
                        localBills?.let { SharedPreUtils.getInstance().setDataList("billInfoList", it) }
                        ToastUtils.showToast("登录失效，请重新登录")
                        getUserBean()
                        return@launch
                    }
                    ToastUtils.showToast(result.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils.showToast(e.toString())
            }
        }
    }

    /**
     * Returns true only when nowDate is a strictly earlier month than compareDate, both parsed as
     * "yyyy-MM"; equal months, and strings that fail to parse, give false (the failure is
     * printed). Offline pull-down passes (chooseMonth, stored date) to find a later month, and
     * offline pull-up passes (stored date, chooseMonth) to find an earlier one.
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        val sdf = SimpleDateFormat("yyyy-MM")
        try {
            val now = sdf.parse(nowDate)             //将字符串转为时间日期
            val date = sdf.parse(compareDate)
            return now.before(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Converts dp to px with the host activity's density, adding 0.5 but returning the unrounded
     * Float; at density 3, 90 dp gives 270.5. activity!! throws when the fragment is detached.
     * Used for the avatar corner radius.
     */
    fun dip2px(dipValue: Int): Float {
        val scale = activity!!.resources.displayMetrics.density
        return dipValue * scale + 0.5f
    }

    /**
     * Converts dp to px with the system density and truncates after adding 0.5, which rounds to
     * the nearest pixel; at density 2.75, 67 dp gives 184.25 + 0.5 = 184.75, returned as 184.
     */
    fun dp2px(dpValue: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Fetches the user through getToken, sending the stored token only when one exists. On code
     * 200 with data, it stores the returned token and user and calls refreshUI, which then loads
     * the month. Code 501 with one particular message clears the session like the login-expired
     * branches and also posts UserBeanMsg(2); other failure codes are dropped silently, and only
     * thrown errors show a toast.
     */
    fun getUserBean() {
        val options = mutableMapOf<String, Any>()
        val token = SPUtils.getInstance().getString("token", "")
        if (token.isNotEmpty()) {
            options["token"] = token
        }
        launch4 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = EasyRetrofitClient(1).service
                val result = service.getToken(options)
                if (result.code == 200) {
                    if (result.data != null) {
                        SPUtils.getInstance()
                            .put("token", result.data.token)
                        UserManager.getInstance().user = result.data
                        refreshUI()
                    }
                } else {
                    if (result.code == 501) {
                        if (result.message != null && result.message.isNotEmpty()) {
                            if (result.message == "请先登录") {
                                SPUtils.getInstance().put("token", "")
                                UserManager.getInstance().user = null
                                EventBus.getDefault().post(FromLoginMsg(-1))
                                SharedPreUtils.getInstance().clearAllData()
                                MmkvUtil.set("phone", "")
                                ToastUtils.showToast("登录失效，请重新登录")
                                EventBus.getDefault().post(UserBeanMsg(2))
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils.showToast(e.toString())
            }
        }

    }

    /**
     * Wires the pull gestures, the row click and the toolbar buttons. It dereferences
     * homeMonthBillAapter, so it depends on initView having created the adapter already.
     */
    override fun initData() {
        // Pull-down shows the next month. When signed in, it moves chooseMonth to nextMonth and
        // fetches it, or just ends the gesture when the loaded month reported no next month. When
        // signed out, it searches the stored list instead.
        refresh.setOnRefreshListener {
            // isRefresh makes setListData slide the new month in from above.
            isRefresh = true
            isLoadMore = false
            if (ToastUtils.isLogin()) {
                if (nextMonth.isNotEmpty()) {
                    chooseMonth = nextMonth
                    val splits = chooseMonth.split("-")
                    tv_year.text = splits[0]
                    tv_month.text = splits[1]
                    requestData()
                } else {
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            } else {
                val dataList = SharedPreUtils.getInstance().getDataList("billInfoList")
                if (dataList != null) {
                    // Scans in stored order and keeps the first entry whose month is later than
                    // chooseMonth, so the month chosen is the first later one met in list order;
                    // entries equal to chooseMonth are skipped.
                    var hasInf = false
                    var compareYear = ""
                    for (info in dataList) {
                        if (!hasInf) {
                            if (chooseMonth != info.date) {
                                val compareDate = compareDate(chooseMonth, info.date)
                                if (compareDate) {
                                    hasInf = true
                                    compareYear = info.date
                                }
                            }
                        }
                    }
                    if (compareYear.isNotEmpty()) {
                        chooseMonth = compareYear
                        val splits = chooseMonth.split("-")
                        tv_year.text = splits[0]
                        tv_month.text = splits[1]
                        refreshLocalData()
                    } else {
                        // No later month is stored, so both gestures are finished to stop the
                        // spinner.
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                } else {
                    // Nothing is stored at all, so zero totals and the empty-month view are shown.
                    tv_income.text = "0"
                    tv_expend.text = "0"
                    rv_month_bill.visibility = View.GONE
                    ll_month_no_bill.visibility = View.VISIBLE
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            }
        }
        refresh.setEnableAutoLoadMore(false)
        // Pull-up shows the previous month and mirrors pull-down with lastMonth; isLoadMore makes
        // setListData slide the list in from below.
        refresh.setOnLoadMoreListener {
            isRefresh = false
            isLoadMore = true
            if (ToastUtils.isLogin()) {
                if (lastMonth.isNotEmpty()) {
                    chooseMonth = lastMonth
                    val splits = chooseMonth.split("-")
                    tv_year.text = splits[0]
                    tv_month.text = splits[1]
                    requestData()
                } else {
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            } else {
                val dataList = SharedPreUtils.getInstance().getDataList("billInfoList")
                // Starts at chooseMonth and is overwritten by each stored month earlier than it,
                // so the last earlier month in list order wins. When none exists, it stays equal
                // to chooseMonth and the same month is rendered again, so the isNotEmpty check
                // fails only when chooseMonth itself is empty.
                var dateList = chooseMonth
                if (dataList != null) {
                    for (info in dataList) {
                        if (chooseMonth != info.date) {
                            val compareDate = compareDate(info.date, chooseMonth)
                            if (compareDate) {
                                dateList = info.date
                            }
                        }
                    }
                    if (dateList.isNotEmpty()) {
                        chooseMonth = dateList
                        val splits = chooseMonth.split("-")
                        tv_year.text = splits[0]
                        tv_month.text = splits[1]
                        refreshLocalData()
                    } else {
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                } else {
                    tv_income.text = "0"
                    tv_expend.text = "0"
                    rv_month_bill.visibility = View.GONE
                    ll_month_no_bill.visibility = View.VISIBLE
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            }
        }

        // Opens the detail screen for a bill row only when the clicked view's id is
        // R.id.iv_delete; day header rows have no userAccountBook and are ignored. The amount is
        // sent as a string, and request code 100 makes onActivityResult reload the month on
        // return.
        homeMonthBillAapter!!.setOnItemClickListener(object :
            OnItemClickListener {
            override fun onItemClick(
                aapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                if (view.id == R.id.iv_delete) {
                    val bean = dataList[i]
                    if (bean.userAccountBook != null) {
                        val userAccountBook = bean.userAccountBook!!
                        val intent =
                            Intent(getContext(), BillDetailsEasyActivity::class.java)
                        intent.putExtra("billId", userAccountBook.id)
                        intent.putExtra("dailyBillId", userAccountBook.dailyBillId)
                        intent.putExtra("billTypeName", userAccountBook.billTypeName)
                        intent.putExtra("billName", userAccountBook.billName)
                        intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                        intent.putExtra("billDate", userAccountBook.billDate)
                        intent.putExtra("remarks", userAccountBook.remarks)
                        intent.putExtra("chooseMonth", chooseMonth)
                        startActivityForResult(intent, 100)
                    }
                }
            }
        })

        // Adding a bill also uses request code 100, so the month reloads on return.
        RxUtils.doubleClick(iv_append_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(
                    Intent(activity, AppendBillEasyActivity::class.java),
                    100
                )
            }
        })
        // checkLogin's result decides whether the sign-in hint stays visible; the buttons below
        // open their screen only when it returns true.
        RxUtils.doubleClick(ll_no_login_hint, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) ll_no_login_hint.visibility = View.GONE else ll_no_login_hint.visibility =
                    View.VISIBLE
            }
        })
        RxUtils.doubleClick(ll_info, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) {
                    val intent = Intent(activity, UserInfoEasyActivity::class.java)
                    startActivityForResult(intent, 1000)
                }
            }
        })
        RxUtils.doubleClick(iv_search, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) {
                    // Analytics events go through MobclickAgent; the export button records its
                    // event before the login check, so the event is logged even when not signed
                    // in.
                    MobclickAgent.onEvent(getActivity(), "search")
                    startActivityForResult(Intent(activity, SearchEasyActivity::class.java), 100)
                }
            }
        })

        RxUtils.doubleClick(tv_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) {
                    MobclickAgent.onEvent(getActivity(), "bill")
                    val intent = Intent(activity, BillEasyActivity::class.java)
                    // The bill list and budget screens receive chooseMonth (under "chooseMonth"
                    // and "month") but start without a request code, so returning from them does
                    // not reload this screen.
                    intent.putExtra("chooseMonth", chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(tv_chart, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) {
                    startActivityForResult(Intent(activity, BillChartEasyActivity::class.java), 100)
                }
            }
        })

        RxUtils.doubleClick(tv_budget, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) {
                    val intent = Intent(activity, BudgetEasyActivity::class.java)
                    intent.putExtra("month", chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(tv_export, object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "outTo")
                val isLogin = ToastUtils.checkLogin(requireActivity(), 1)
                if (isLogin) {
                    startActivity(Intent(activity, OutToEasyActivity::class.java))
                }
            }
        })
        // ClockEasyActivity opens without any login check.
        RxUtils.doubleClick(tv_message, object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(getActivity(), "clock")
                startActivity(Intent(activity, ClockEasyActivity::class.java))
            }
        })
        RxUtils.doubleClick(ll_month_choose, HomeMonthChooseClickListener(this))

        RxUtils.doubleClick(iv_setting, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(activity, SettingAllEasyActivity::class.java))
            }
        })
    }

    /**
     * Prepares the screen before any data arrives. It registers for EventBus (undone in
     * onDestroyView), shows the first-run guide, seeds the months from today and builds the
     * swipe-to-delete list and its adapter. It then styles the refresh layout and either loads the
     * signed-in user's month or calls getUserBean.
     */
    override fun initView() {
        EventBus.getDefault().register(this)

        // The flag is written before the guide is shown, so the guide appears only while the
        // stored flag is still unset, even if it is closed early.
        val isFirst = SPUtils.getInstance().getBoolean("isFirst", false)
        if (!isFirst) {
            SPUtils.getInstance().put("isFirst", true)
            GuideViewHelper(activity).addView(R.id.tv_bill, 0)
                .addView(R.id.iv_append_bill, 1)
                .listenter()
                .dismiss(HomeEasyGuideDismissListener)
                .show()
        }
        // Seeds chooseMonth and its neighbours from today; Calendar.add rolls over the year, so in
        // January the previous month is December of the year before.
        val calendar: Calendar = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM")
        chooseMonth = df.format(calendar.getTime())
        val splits = chooseMonth.split("-")
        tv_year.text = splits[0]
        tv_month.text = splits[1]
        val lastCal = Calendar.getInstance()
        lastCal.add(Calendar.MONTH, -1)
        lastMonth = df.format(lastCal.time)

        val afterCal = Calendar.getInstance()
        afterCal.add(Calendar.MONTH, 1)
        nextMonth = df.format(afterCal.time)
        Log.d("hahah", "$lastMonth....$nextMonth")
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = manager

        // Whenever the creator runs, it adds one red delete item on the right, 67 dp wide and as
        // tall as the row, and records an analytics event separate from the one recorded on click.
        rv_month_bill.setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            MobclickAgent.onEvent(getActivity(),"deleteBill")
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            val deleteItem = SwipeMenuItem(activity)
            deleteItem.setBackgroundColor(resources.getColor(R.color.color_FF4E4D))
            deleteItem.setText("删除")
            deleteItem.setTextColor(resources.getColor(R.color.white))
            deleteItem.setWidth(dp2px(67f))
            deleteItem.setHeight(height)
            rightMenu!!.addMenuItem(deleteItem) // 在Item右侧添加一个菜单。

        }
        // A day header row (one with dailyBillDetail) deletes the whole day, and any other row
        // deletes its single bill. When signed in, this goes to the server. When signed out, the
        // stored list is edited in place, written back and re-rendered.
        rv_month_bill.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            MobclickAgent.onEvent(getActivity(),"deleteBill")
            val bean = dataList[adapterPosition]
            if (bean.dailyBillDetail != null) {
                val dailyBillDetail = bean.dailyBillDetail!!
                val dailyBillId = dailyBillDetail.id
                if (ToastUtils.isLogin()) {
                    deleteDayBill(dailyBillId)
                } else {
                    // Offline day delete: in the stored entry for chooseMonth, subtract the day's
                    // income and expense from the month totals with BigDecimal on their string
                    // values, then drop the day; for example, "120.50" minus "20.50" becomes
                    // "100.00". hasInfo and break stop after the first match, and breaking right
                    // after remove means iteration never continues over the changed list.
                    val dataList = SharedPreUtils.getInstance().getDataList("billInfoList")
                    if (dataList != null) {
                        var hasInfo = false
                        for (info in dataList) {
                            if (chooseMonth == info.date && !hasInfo) {
                                val homeBillBean = info.homeBillBean!!
                                val detailList = homeBillBean.dailyBillDetailList
                                var incomeBy = homeBillBean.totalIncomeAmount
                                var expenditureBy = homeBillBean.totalExpenditureAmount
                                for (detail in detailList!!) {
                                    if (detail.id == dailyBillId && !hasInfo) {
                                        val billIncomeAmount = detail.incomeAmount
                                        val billExpenditureAmount = detail.expenditureAmount
                                        incomeBy = BigDecimal(incomeBy).subtract(BigDecimal(billIncomeAmount)).toString()
                                        homeBillBean.totalIncomeAmount = incomeBy
                                        expenditureBy =
                                            BigDecimal(expenditureBy).subtract(BigDecimal(billExpenditureAmount))
                                                .toString()
                                        homeBillBean.totalExpenditureAmount =
                                            expenditureBy

                                        detailList.remove(detail)
                                        hasInfo = true
                                        break
                                    }
                                }
                            }
                        }
                        // Written back even when nothing matched, then the month is redrawn with
                        // both animation flags off.
                        SharedPreUtils.getInstance().setDataList("billInfoList", dataList)
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            } else {
                val userAccountBook = bean.userAccountBook!!
                val id = userAccountBook.id
                val dailyBillId = bean.userAccountBook!!.dailyBillId
                val billAmount = bean.userAccountBook!!.billAmount
                val billTypeName = bean.userAccountBook!!.billTypeName
                if (ToastUtils.isLogin()) {
                    deleteBill(id)
                } else {
                    // Offline single-bill delete: inside chooseMonth's entry, find the day by
                    // dailyBillId and the bill by id. The bill's amount is subtracted from the day
                    // and month income when its type name is "收入", and from the expenditure
                    // figures otherwise; for example, day expense "30" and month expense "250"
                    // minus a bill of 30 give "0" and "220". The bill is then removed.
                    val dataList = SharedPreUtils.getInstance().getDataList("billInfoList")
                    if (dataList != null) {
                        var hasInfo = false
                        for (info in dataList) {
                            if (chooseMonth == info.date && !hasInfo) {
                                val homeBillBean = info.homeBillBean!!
                                val detailList = homeBillBean.dailyBillDetailList!!
                                for (detail in detailList) {
                                    if (detail.id == dailyBillId && !hasInfo) {
                                        val userAccountBooks = detail.userAccountBooks!!
                                        for (bills in userAccountBooks) {
                                            if (bills.id == id && !hasInfo) {
                                                if (billTypeName == "收入") {
                                                    detail.incomeAmount =
                                                        BigDecimal(detail.incomeAmount).subtract(
                                                            BigDecimal(billAmount)
                                                        ).toString()
                                                    homeBillBean.totalIncomeAmount =
                                                        BigDecimal(homeBillBean.totalIncomeAmount).subtract(
                                                            BigDecimal(billAmount)
                                                        ).toString()
                                                } else {
                                                    detail.expenditureAmount =
                                                        BigDecimal(detail.expenditureAmount).subtract(
                                                            BigDecimal(billAmount)
                                                        ).toString()
                                                    homeBillBean.totalExpenditureAmount =
                                                        BigDecimal(homeBillBean.totalExpenditureAmount).subtract(
                                                            BigDecimal(billAmount)
                                                        ).toString()
                                                }
                                                userAccountBooks.remove(bills)
                                                hasInfo = true
                                                break
                                            }
                                        }
                                        // A day left with no bills is dropped too; once hasInfo is
                                        // true, the remaining days and months are only scanned,
                                        // not changed.
                                        if (userAccountBooks.size == 0) {
                                            detailList.remove(detail)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        SharedPreUtils.getInstance().setDataList("billInfoList", dataList)
                        isRefresh = false
                        isLoadMore = false
                        refreshLocalData()
                    }
                }
            }
        }
        // Created after the swipe setup, over the same dataList instance that setListData refills.
        homeMonthBillAapter = HomeBillAdapter(dataList)
        rv_month_bill.adapter = homeMonthBillAapter
        class_header.setEnableLastTime(false)
        // These are static fields of ClassicsFooter, so the footer texts apply to every
        // ClassicsFooter in the app.
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_LOADING = "...正在加载..."
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "...正在加载..."
        // Height 100 is the value that the slide animations in setListData restore after setting
        // the header and footer to 0.
        refresh.setHeaderHeight(100F)
        refresh.setFooterHeight(100F)
        refresh.setHeaderMaxDragRate(1.5f)
        refresh.setFooterMaxDragRate(1.5f)
        refresh.setHeaderTriggerRate(1.0f)
        refresh.setFooterTriggerRate(1.0f)
        // When signed in, show the stored phone, replace it with the nickname when the cached user
        // has one, load the avatar, and request the month with a progress dialog. When signed out,
        // getUserBean asks the server, and only its success path goes on to refreshUI.
        if (ToastUtils.isLogin()) {
            ll_no_login_hint.visibility = View.GONE
            val phone = MmkvUtil.getString("phone")
            tv_name.text = phone
            if (UserManager.getInstance().user != null) {
                val userBean = UserManager.getInstance().user
                val nickname = userBean.nickname
                if (nickname != null) {
                    tv_name.text = nickname
                }
                if (null != userBean.headPicture && userBean.headPicture.isNotEmpty()) {
                    val transform = CornerTransform(getContext(), dip2px(90))
                    transform.setExceptCorner(false, false, false, false)
                    Glide.with(this@HomeEasyFragment)
                        .load(userBean.headPicture)
                        .transform(transform)
                        .into(iv_head)
                }
            }
            //发起网络请求
            if (isInternetAvailable()) {
                showProgressDialog(R.string.waiting)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                ToastUtils.showToast("网络连接失败")
            }
        } else {
            getUserBean()
        }
    }

    /**
     * Direction of the current load, read by setListData: isRefresh slides the list in from above,
     * isLoadMore from below, and neither means no animation. Callers set both before requestData
     * or refreshLocalData.
     */
    var isRefresh = false
    var isLoadMore = false

    /**
     * Request code 100 (detail, add, search and chart screens) reloads the chosen month from the
     * server or the local store. Code 1000 (user info) shows the returned name at once when signed
     * in, then refetches the user, which also reloads the month. A null result intent changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            //返回后刷新首页账单数据
            if (ToastUtils.isLogin()) {
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                isRefresh = false
                isLoadMore = false
                refreshLocalData()
            }
        } else if (requestCode == 1000) {
            //从用户信息界面返回后，刷新用户信息
            if (data != null) {
                val isLogin = ToastUtils.isLogin()
                if (isLogin) {
                    val name = data.getStringExtra("name")
                    tv_name.text = name
                    if (isInternetAvailable()) {
                        getUserBean()
                    } else {
                        ToastUtils.showToast("网络连接失败")
                    }
                } else {
                    // Signed out on return, so the name resets without any request.
                    tv_name.text = "未登录"
                }
            }
        }
    }

    /**
     * Unregisters to match initView's register, and cancels all five request jobs along with the
     * view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)

        launch?.cancel()
        launch1?.cancel()
        launch2?.cancel()
        launch3?.cancel()
        launch4?.cancel()
    }

    /**
     * Receives login changes on the main thread. Tag 1 (signed in) refreshes the header, then
     * uploads any bills kept while signed out or, if there are none, loads the month from the
     * server. Tag -1 (signed out), which this fragment's own expiry handling also posts, resets
     * the header and totals and empties the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromLoginMsg: FromLoginMsg) {
        when (fromLoginMsg.tag) {
            1 -> {
                ll_no_login_hint.visibility = View.GONE
                if (UserManager.getInstance().user != null) {
                    val userBean = UserManager.getInstance().user
                    tv_name.text = userBean.phoneNumber
                    val nickname = userBean.nickname
                    if (nickname != null) {
                        tv_name.text = nickname
                    }
                    if (null != userBean.headPicture && userBean.headPicture.isNotEmpty()) {
                        val transform = CornerTransform(getContext(), dip2px(90))
                        transform.setExceptCorner(false, false, false, false)
                        Glide.with(this@HomeEasyFragment)
                            .load(userBean.headPicture)
                            .transform(transform)
                            .into(iv_head)
                    }
                }
                val dataList = SharedPreUtils.getInstance().getDataList("billInfoList")
                if (dataList != null) {
                    if (dataList.size > 0) {
                        // Flattens every stored month, day and bill into one list of UserAccount
                        // entries, converting each amount to BigDecimal; only the amount, date,
                        // name, type and remarks are sent.
                        val allLocalBillCommitBean = AllLocalBillCommitBean()
                        allLocalBillCommitBean.userAccountBooks = mutableListOf<AllLocalBillCommitBean.UserAccount>()
                        for (info in dataList) {
                            val homeBillBean = info.homeBillBean!!
                            val detailList = homeBillBean.dailyBillDetailList!!
                            for (detail in detailList) {
                                val bills = detail.userAccountBooks!!
                                for (bean in bills) {
                                    val userAccount = AllLocalBillCommitBean.UserAccount()
                                    userAccount.billAmount = BigDecimal(bean.billAmount)
                                    userAccount.billDate = bean.billDate
                                    userAccount.billName = bean.billName
                                    userAccount.billType = bean.billType
                                    userAccount.remarks = bean.remarks
                                    allLocalBillCommitBean.userAccountBooks!!.add(userAccount)
                                }
                            }
                        }
                        // Without a network, the local bills stay stored and nothing is loaded.
                        val isInterNet = isInternetAvailable()
                        if (isInterNet) {
                            showProgressDialog(R.string.waiting)
                            savaLocalBill(allLocalBillCommitBean)
                        } else {
                            ToastUtils.showToast("网络连接失败")
                        }
                    } else {
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    }
                } else {
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                }
            }
            -1 -> {
                Glide.with(this@HomeEasyFragment).load(R.mipmap.ic_head_default).into(iv_head)
                tv_name.text = "未登录"
                tv_income.text = "0"
                tv_expend.text = "0"
                ll_no_login_hint.visibility = View.VISIBLE
                // A fresh list is handed to the adapter through setNewInstance, so that fragment
                // and adapter keep sharing one instance for setListData.
                dataList = ArrayList()
                homeMonthBillAapter!!.setNewInstance(dataList)
                homeMonthBillAapter!!.notifyDataSetChanged()
                rv_month_bill.visibility = View.GONE
                ll_month_no_bill.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Renders chooseMonth from the stored list while signed out and keeps the sign-in hint
     * visible. If several stored entries carry that month, each is rendered in turn and the last
     * one stays, because setListData clears first. With no matching entry, it shows zero totals
     * and the empty view. Both gestures are finished at the end, so it can close a pull.
     */
    fun refreshLocalData() {
        ll_no_login_hint.visibility = View.VISIBLE
        val dataList = SharedPreUtils.getInstance().getDataList("billInfoList")
        var hasInfo = false
        if (dataList != null) {
            for (info in dataList) {
                if (info.date == chooseMonth) {
                    val homeBillBean = info.homeBillBean!!
                    setListData(homeBillBean)
                    hasInfo = true
                }
            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        if (!hasInfo) {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    /**
     * Called after getUserBean succeeds. When signed in, it does the same header and month loading
     * as initView; otherwise it shows the local month.
     */
    fun refreshUI() {
        if (ToastUtils.isLogin()) {
            ll_no_login_hint.visibility = View.GONE
            val phone = MmkvUtil.getString("phone")
            tv_name.text = phone
            if (UserManager.getInstance().user != null) {
                val userBean = UserManager.getInstance().user
                val nickname = userBean.nickname
                if (nickname != null) {
                    tv_name.text = nickname
                }
                if (null != userBean.headPicture && userBean.headPicture.isNotEmpty()) {
                    val transform = CornerTransform(getContext(), dip2px(90))
                    transform.setExceptCorner(false, false, false, false)
                    Glide.with(this@HomeEasyFragment)
                        .load(userBean.headPicture)
                        .transform(transform)
                        .into(iv_head)
                }
            }
            //发起网络请求
            if (isInternetAvailable()) {
                showProgressDialog(R.string.waiting)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                ToastUtils.showToast("网络连接失败")
            }
        } else {
            isRefresh = false
            isLoadMore = false
            refreshLocalData()
        }
    }

    /**
     * Fetches chooseMonth from the server and renders it through setListData, which reads
     * isRefresh and isLoadMore for the animation. Any earlier request still running is cancelled
     * first, so when months change quickly only the latest answer is drawn. The dialog and both
     * gestures are ended on success, on error and with no network; a cancelled request leaves them
     * to whatever replaced it.
     */
    fun requestData() {
        //发起网络请求
        if (isInternetAvailable()) {
            launch?.cancel()
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service = EasyRetrofitClient(1).service
                    val result = service.getMonthBill(chooseMonth)
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    if (result.code == 200) {
                        // data is required on code 200; a null value throws, and the catch below
                        // handles it.
                        val data = result.data!!
                        setListData(data)
                    } else {
                        // Same expiry handling as the delete methods, except that the toast comes
                        // first and the dialog and gestures were already ended above.
                        if (ToastUtils.isLoginExpired(result.code, result.message)) {
                            ToastUtils.showToast("登录失效，请重新登录")
                            MmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserManager.getInstance().user = null
                            EventBus.getDefault().post(FromLoginMsg(-1))
                            SharedPreUtils.getInstance().clearAllData()
                            getUserBean()
                            return@launch
                        }
                        ToastUtils.showToast(result.message)
                    }
                } catch (e: Exception) {
                    // Rethrown so that a request cancelled by a newer one or by onDestroyView
                    // neither toasts nor touches the refresh layout.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    ToastUtils.showToast(e.toString())
                }
            }
        } else {
            ToastUtils.showToast("网络连接失败")
            dismissProgressDialog()
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }
    }

    /**
     * Rebuilds the list from one month: a header row per day followed by that day's bills. It then
     * sets the totals, the neighbour months and the empty state, and finally runs the slide chosen
     * by isRefresh or isLoadMore.
     */
    fun setListData(data: HomeBillBean) {
        dataList.clear()
        rv_month_bill.removeAllViews()

        // The comparison is on the text, so only "0.0" and "0.00" are rewritten to "0"; any other
        // text is shown as it is.
        if (data.totalIncomeAmount.toString() == "0.0" || data.totalIncomeAmount.toString() == "0.00") {
            tv_income.text = "0"
        } else {
            tv_income.text = data.totalIncomeAmount.toString()
        }
        // The font shrinks with text length: more than 10 characters gives 16, 9 or 10 characters
        // give 19, and anything shorter gives 25. For example, "1234567.89" has 10 characters and
        // gets 19.
        if (data.totalIncomeAmount.toString().length > 10) {
            tv_income.textSize = 16F
        } else if (data.totalIncomeAmount.toString().length > 8) {
            tv_income.textSize = 19F
        } else {
            tv_income.textSize = 25F
        }
        if (data.totalExpenditureAmount.toString() == "0.0" || data.totalExpenditureAmount.toString() == "0.00") {
            tv_expend.text = "0"
        } else {
            tv_expend.text = data.totalExpenditureAmount.toString()
        }
        if (data.totalExpenditureAmount.toString().length > 10) {
            tv_expend.textSize = 16F
        } else if (data.totalExpenditureAmount.toString().length > 8) {
            tv_expend.textSize = 19F
        } else {
            tv_expend.textSize = 25F
        }

        // A null or empty neighbour month becomes "", which makes the signed-in pull gestures
        // finish without loading.
        if (data.lastMonth.isNullOrEmpty()) {
            lastMonth = ""
        } else {
            lastMonth = data.lastMonth
        }
        if (data.nextMonth.isNullOrEmpty()) {
            nextMonth = ""
        } else {
            nextMonth = data.nextMonth
        }

        // dailyBillDetailList must be non-null here; a day with no bills still gets its header
        // row.
        val dailyBillDetailList = data.dailyBillDetailList!!
        if (dailyBillDetailList.isNotEmpty()) {
            for (detail in dailyBillDetailList) {
                dataList.add(HomeSection(true, detail))
                val userAccountBooks = detail.userAccountBooks
                if (userAccountBooks != null && userAccountBooks.isNotEmpty()) {
                    for (bean in userAccountBooks) {
                        dataList.add(HomeSection(bean))
                    }
                }
            }
        }

        if (dataList.size > 0) {
            rv_month_bill.visibility = View.VISIBLE
            ll_month_no_bill.visibility = View.GONE
        } else {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE

        }
        homeMonthBillAapter!!.notifyDataSetChanged()
        rv_month_bill!!.measure(0, 0)
        // Screen height in pixels sets where the pull-up slide starts; with 2000 px it begins 1700
        // px below its place.
        val dm = DisplayMetrics()
        val wm = activity!!.windowManager
        wm.defaultDisplay.getMetrics(dm)
        val windowHeight = dm.heightPixels
        // During either slide, pulling is disabled and the header and footer are hidden at zero
        // height, so no pull can start until onAnimationEnd restores them at the height of 100 set
        // in initView.
        if (isRefresh) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.setHeaderHeight(0F)
            refresh.setFooterHeight(0F)
            // A pull-down result enters from 1000 px above its resting place.
            val translateAnimation =
                TranslateAnimation(0f, 0f, -1000f, 0f)//平移动画
            translateAnimation.duration = 400//动画持续时间
            translateAnimation.isFillEnabled =
                true//是否使用fillAfter的属性值
            translateAnimation.fillAfter = true//停在动画结束位置
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableRefresh(true)
                    refresh.setEnableLoadMore(true)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                    refresh.setHeaderHeight(100F)
                    refresh.setFooterHeight(100F)
                }

                override fun onAnimationStart(animation: Animation?) {}
            })

            rv_month_bill.setAnimation(translateAnimation)
            translateAnimation.startNow()
            rv_month_bill.scrollToPosition(0)
        }
        if (isLoadMore) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.setHeaderHeight(0F)
            refresh.setFooterHeight(0F)
            val translateAnimation =
                TranslateAnimation(0f, 0f, (windowHeight - 300).toFloat(), 0f)//平移动画
            translateAnimation.duration = 400//动画持续时间
            translateAnimation.isFillEnabled =
                true//是否使用fillAfter的属性值
            translateAnimation.fillAfter = true//停在动画结束位置
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableLoadMore(true)
                    refresh.setEnableRefresh(true)
                    refresh.setHeaderHeight(100F)
                    refresh.setFooterHeight(100F)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                }

                override fun onAnimationStart(animation: Animation?) {}
            })
            rv_month_bill.setAnimation(translateAnimation)
            translateAnimation.startNow()
            rv_month_bill.scrollToPosition(0)
        }
    }


    /**
     * Supplies fragment_home, whose views the kotlinx synthetic properties used throughout this
     * class refer to.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_home
    }
}
