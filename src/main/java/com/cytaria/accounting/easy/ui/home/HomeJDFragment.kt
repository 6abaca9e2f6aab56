/*
 * Drives the home screen of a bookkeeping app: it shows one month of bills at a time, with income
 * and expense totals and a list of days, each followed by its entries. The month is held in
 * chooseMonth. When the user is logged in, the month comes from the server through requestData.
 * Otherwise it is read from the locally stored "billInfoList" through refreshLocalData. Both paths
 * end in setListData, which rebuilds dataList and redraws the list. Pulling down moves to the
 * following month and pulling up moves to the previous one. EventBus login messages switch the
 * screen between the two modes and upload the local bills after a login. Five coroutine Job fields
 * track the requests and are cancelled when the view is destroyed.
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
import androidx.recyclerview.widget.OrientationHelper
import com.bumptech.glide.Glide
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.bean.HomeBillBean
import com.cytaria.accounting.easy.bean.AllLocalBillCommitBean as JDAllLocalBillCommitBean
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.bean.LocalBillInfo as JDLocalBillInfo
import com.cytaria.accounting.easy.bean.UserBeanMsg as JDUserBeanMsg
import com.cytaria.accounting.easy.ui.base.BaseFragment as BaseJDFragment
import com.cytaria.accounting.easy.ui.guide.GuideViewHelper as JDGuideViewHelper
import com.cytaria.accounting.easy.ui.home.bill.AppendBillJDActivity
import com.cytaria.accounting.easy.ui.home.bill.BillChartJDActivity
import com.cytaria.accounting.easy.ui.home.bill.BillDetailsJDActivity
import com.cytaria.accounting.easy.ui.home.bill.BillJDActivity
import com.cytaria.accounting.easy.ui.home.out1.OutToJDActivity
import com.cytaria.accounting.easy.ui.home.setting.SettingAllJDActivity
import com.cytaria.accounting.easy.ui.home.user.UserInfoEasyActivity as UserInfoJDActivity
import com.cytaria.accounting.easy.util.CornerTransform as JDCornerTransform
import com.cytaria.accounting.easy.util.MmkvUtil as JDMmkvUtil
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.SPUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import app.ui.home.adapter.HomeBillAdapter
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.UserManager
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.jd_fragment_home.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment behind jd_fragment_home; it registers with EventBus in initView and unregisters in
 * onDestroyView, so both lifecycle calls must stay paired.
 */
class HomeJDFragment : BaseJDFragment() {
    /**
     * Adapter built in initView over dataList; setListData and the login event both rely on it
     * sharing the same list object as dataList.
     */
    var jDHomeMonthBillAapter: HomeBillAdapter? = null

    /**
     * Month on screen, in "yyyy-MM" form; it is the key for both the server call and the lookup in
     * the local "billInfoList" store.
     */
    var chooseMonth: String = ""

    /**
     * Flattened rows for the list: each day's header section is followed by its entry sections, in
     * the order setListData adds them.
     */
    var dataList: MutableList<HomeSection> = ArrayList()
    /**
     * Months the server reports on either side of chooseMonth; an empty value makes the logged-in
     * pull handlers stop without loading.
     */
    var lastMonth: String = ""
    var nextMonth: String = ""

    /**
     * 刷新
     */
    var isRefresh: Boolean = false

    /**
     * 加载更多
     */
    var isLoadMore: Boolean = false


    /**
     * Sets up the screen once: the first-run guide, the current month, the swipe-to-delete menu,
     * the adapter, the pull settings, and the first load for the current login state.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        // The "isFirst" flag is written before the guide is shown, so the guide appears only on
        // the first run.
        val isFirst = SPUtils.getInstance().getBoolean("isFirst", false)
        if (!isFirst) {
            SPUtils.getInstance().put("isFirst",true)
            val guideViewHelper = JDGuideViewHelper(activity)
                .addView(R.id.tv_bill, 0)
                .addView(R.id.iv_append_bill, 1)
                .listenter()
                .dismiss {}
            guideViewHelper.show()
        }
        // Starts on the current month; splitting "yyyy-MM" on "-" gives the year and the month for
        // the two header labels.
        val calendar: Calendar = Calendar.getInstance()
        val format = SimpleDateFormat("yyyy-MM")
        chooseMonth = format.format(calendar.time)
        val yearMonthList = chooseMonth.split("-")
        tv_year.text =yearMonthList[0]
        tv_month.text =yearMonthList[1]
        // Initial neighbouring months computed from the calendar; setListData later replaces both
        // with the values the server returns.
        val instance = Calendar.getInstance()
        instance.add(Calendar.MONTH,-1)
        lastMonth = format.format(instance.time)
        val instance2 = Calendar.getInstance()
        instance2.add(Calendar.MONTH,1)
        nextMonth = format.format(instance2.time)
        Log.d("hahah", "$lastMonth....$nextMonth")


        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        //设置为垂直布局，这也是默认的
        layoutManager.orientation = OrientationHelper.VERTICAL

        //设置布局管理器
        rv_month_bill.layoutManager = layoutManager

        // Gives every row a single right-side delete button; the position argument is not used, so
        // header rows and entry rows get the same menu.
        rv_month_bill.setSwipeMenuCreator { leftMenu, rightMenu, position ->
            MobclickAgent.onEvent(activity, "deleteBill")
            // 各种文字和图标属性设置。
            val deleteItem = SwipeMenuItem(activity)
            deleteItem.setBackgroundColor(resources.getColor(R.color.main))
            deleteItem.setText("删除")
            deleteItem.setTextColor(resources.getColor(R.color.white))
            // The button width is 67dp converted to pixels with the system density; at density 3
            // this gives 67*3+0.5 = 201.5, which truncates to 201.
            deleteItem.setWidth(dp2px(67f))
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            // 在Item右侧添加一个菜单。
            rightMenu!!.addMenuItem(deleteItem) // 侧滑删除。
        }
        // Deletes the swiped row. A day header (dailyBillDetail set) removes the whole day, and an
        // entry row removes one entry. Logged in, the server is called; logged out, the local
        // store is edited and reloaded.
        rv_month_bill.setOnItemMenuClickListener(object : OnItemMenuClickListener {
            override fun onItemClick(menuBridge: SwipeMenuBridge?, position: Int) {
                // 先关闭菜单
                menuBridge!!.closeMenu()
                MobclickAgent.onEvent(activity, "deleteBill")
                // The position indexes dataList directly, so the list and the adapter must hold
                // the same rows in the same order.
                var dataitem = dataList.get(position)
                if (dataitem.dailyBillDetail != null) {
                    var dailyBillDetail = dataitem.dailyBillDetail
                    val delId = dailyBillDetail!!.id
                    if (ToastUtils.isLoggedInFlag()) {
                        //已登录
                        deleteDayBill(delId)
                    } else {
                        // Logged out: the stored list is edited in place, saved back under the
                        // same key, and then redrawn through refreshLocalData.
                        var localDataList =
                            JDSharedPreUtils.getInstance().getDataList("billInfoList")
                        if (localDataList != null) {
                            // flag makes sure at most one matching day is removed, even if the
                            // month or the id shows up more than once in the stored data.
                            var flag = true
                            for (bean in localDataList) {
                                if (chooseMonth == bean.date) {
                                    // 说明选择的月份存在数据
                                    if (flag) {
                                        val homeBillBean = bean.homeBillBean!!
                                        val newdailyBillDetailList = homeBillBean.dailyBillDetailList
                                        val totalIncomeAmount = homeBillBean.totalIncomeAmount
                                        val totalExpenditureAmount = homeBillBean.totalExpenditureAmount
                                        // The day is found by its id inside the stored bill of the
                                        // chosen month.
                                        for (detail in newdailyBillDetailList!!){
                                            if (detail.id == delId){
                                                if (flag) {
                                                    flag = false
                                                    // Before the day is removed, its income and expense
                                                    // are taken off the month totals. For example, a
                                                    // month income of 500 with a day income of 120
                                                    // becomes 380.
                                                    var newtotalIncomeAmount = BigDecimal(totalIncomeAmount).subtract(
                                                        BigDecimal(detail.incomeAmount)
                                                    ).toString()
                                                    homeBillBean.totalIncomeAmount = newtotalIncomeAmount
                                                    var newtotalExpenditureAmount = BigDecimal(totalExpenditureAmount).subtract(
                                                        BigDecimal(detail.expenditureAmount)
                                                    ).toString()
                                                    homeBillBean.totalExpenditureAmount = newtotalExpenditureAmount
                                                    // 把整天的数据删除
                                                    newdailyBillDetailList.remove(detail)
                                                    // The loop ends right after the removal, so
                                                    // iteration never goes on over the list it has just
                                                    // changed.
                                                    break
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                            // 保存删除后的数据
                            JDSharedPreUtils.getInstance().setDataList("billInfoList", localDataList)
                            // Both flags are cleared so that the redraw after the deletion runs no
                            // slide animation.
                            isRefresh = false
                            isLoadMore = false
                            refreshLocalData()
                        }
                    }
                } else {
                    // An entry row: its own id, the id of its day, its amount and its type name
                    // are read before the row is deleted.
                    var userAccountBook = dataitem.userAccountBook
                    val delId = userAccountBook!!.id
                    val delDailyBillId = userAccountBook!!.dailyBillId
                    val delBillAmount = userAccountBook!!.billAmount
                    val delBillTypeName = userAccountBook!!.billTypeName
                    // Logged in, only the entry id goes to the server, and the month is reloaded
                    // afterwards.
                    if (ToastUtils.isLoggedInFlag()) {
                        //已登录
                        deleteBill(delId)
                    } else {
                        var localDataList =
                            JDSharedPreUtils.getInstance().getDataList("billInfoList")
                        if (localDataList != null) {
                            // As with day deletion, flag limits the change to the first entry that
                            // matches.
                            var flag = true
                            for (bean in localDataList) {
                                if (chooseMonth == bean.date) {
                                    // 说明选择的月份存在数据
                                    if (flag) {
                                        val homeBillBean = bean.homeBillBean!!
                                        val dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                        for (detail in dailyBillDetailList){
                                            // The entry's day is found through dailyBillId, and
                                            // then the entry itself by its id inside that day.
                                            if (detail.id == delDailyBillId){
                                                if (flag) {
                                                    // The type name decides which totals shrink. "收入"
                                                    // reduces the day and month income, and any other
                                                    // name reduces expense. For example, deleting an
                                                    // expense of 30 from a day at 100 leaves 70.
                                                    var userAccountBooks = detail.userAccountBooks!!

                                                    for (book in userAccountBooks){
                                                        // 账目id相同
                                                        if (book.id == delId){
                                                            if (flag) {
                                                                flag = false
                                                                //  删除数目
                                                                if (delBillTypeName.equals("收入")) {
                                                                    // 这个说明是收入
                                                                    // 计算整天的收入去除删除这条的收入
                                                                    detail.incomeAmount = BigDecimal(detail.incomeAmount).subtract(
                                                                        BigDecimal(delBillAmount)
                                                                    ).toString()
                                                                    //计算整月的收入减去这条收入
                                                                    var totalIncomeAmount = BigDecimal(homeBillBean.totalIncomeAmount).subtract(
                                                                        BigDecimal(delBillAmount)
                                                                    ).toString()
                                                                    homeBillBean.totalIncomeAmount = totalIncomeAmount
                                                                } else {
                                                                    // 这个说明是支出
                                                                    // 计算整天的支出去除删除这条的支出
                                                                    detail.expenditureAmount = BigDecimal(detail.expenditureAmount).subtract(
                                                                        BigDecimal(delBillAmount)
                                                                    ).toString()
                                                                    //计算整月的支出减去这条支出
                                                                    var totalExpenditureAmount = BigDecimal(homeBillBean.totalExpenditureAmount).subtract(
                                                                        BigDecimal(delBillAmount)
                                                                    ).toString()
                                                                    homeBillBean.totalExpenditureAmount = totalExpenditureAmount
                                                                }
                                                                //再去删除数据
                                                                userAccountBooks.remove(book)
                                                                // The loop stops right after the removal, so
                                                                // iteration does not continue over the changed entry
                                                                // list.
                                                                break
                                                            }
                                                        }
                                                    }
                                                    // This check runs only for the day whose id matched.
                                                    // Removing the last entry also removes the day, so
                                                    // no empty header is left on screen.
                                                    if (userAccountBooks.size == 0){
                                                        // 这天已没有账目 直接把这天的账目删除
                                                        dailyBillDetailList.remove(detail)
                                                        // The loop stops here for the same reason:
                                                        // dailyBillDetailList has just been changed.
                                                        break
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }
                            // 保存删除后的数据
                            JDSharedPreUtils.getInstance().setDataList("billInfoList", localDataList)
                            isRefresh = false
                            isLoadMore = false
                            refreshLocalData()
                        }
                    }
                }

            }
        })


        // The adapter is handed dataList itself and not a copy, which is why setListData can clear
        // and refill the list and then only call notifyDataSetChanged.
        jDHomeMonthBillAapter = HomeBillAdapter(dataList)
        rv_month_bill.adapter = jDHomeMonthBillAapter
        class_header.setEnableLastTime(false)
        // These footer texts are assigned on the ClassicsFooter class itself and not on
        // class_footer.
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_LOADING = "...正在加载..."
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "...正在加载..."
        // The header and footer are 100 high and trigger at 1x that height. setListData sets them
        // to 0 while a month slides in and restores 100 when it ends.
        refresh.setHeaderHeight(100f)
        refresh.setFooterHeight(100f)
        refresh.setHeaderMaxDragRate(1.5f)
        refresh.setFooterMaxDragRate(1.5f)
        refresh.setHeaderTriggerRate(1f)
        refresh.setFooterTriggerRate(1f)
        // Logged in: the stored phone number is shown first and the nickname replaces it when
        // there is one. The avatar is rounded, and the month is loaded if there is a network.
        if (ToastUtils.isLoggedInFlag()) {
            ll_no_login_hint.visibility = View.GONE
            //已登录
            val phoneNumber = JDMmkvUtil.getString("phone")
            tv_name.text = phoneNumber
            if (UserManager.getInstance().user != null) {
                var userBean = UserManager.getInstance().user!!
                if (userBean.nickname != null) {
                    tv_name.text = userBean.nickname
                }
                // The null check is already covered by isNullOrEmpty; any non-empty headPicture is
                // loaded with Glide through the corner transform.
                if (userBean.headPicture != null && !userBean.headPicture.isNullOrEmpty()){
                    val cornerTransform = JDCornerTransform(context, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)
                    Glide.with(this)
                        .load(userBean.headPicture)
                        .transform(cornerTransform)
                        .into(iv_head)
                }
            }
            // The progress dialog shown here is dismissed by requestData when the response arrives
            // or the call fails.
            if (isInternetAvailable()) {
                showProgressDialog(R.string.please_wait)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                ToastUtils.show("网络连接失败")
            }
        } else {
            // Not logged in: getUserBean asks the server for a token and user. If that succeeds,
            // refreshUI picks the server or local path.
            getUserBean()
        }
    }
    /**
     * Converts dp to px as a Float, with 0.5 added for rounding, using the activity's density. For
     * example, 90dp at density 2 gives 180.5.
     */
    fun dip2px(dpValue: Int): Float {
        val scale: Float = activity!!.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }


    /**
     * Wires the pull gestures, the row clicks and the header buttons. It relies on initView having
     * created the adapter first, because of the !! on jDHomeMonthBillAapter.
     */
    override fun initData() {
        // Pull-down handler: it moves to the next month and marks isRefresh, so setListData slides
        // the new month in from above.
        refresh.setOnRefreshListener {
            isRefresh = true
            isLoadMore = false
            if (ToastUtils.isLoggedInFlag()) {
                //已登录
                //下拉刷新 是下个月的数据
                if (nextMonth == null || nextMonth.isNullOrEmpty()){
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }else{
                    chooseMonth = nextMonth
                    val yearMonthList = chooseMonth.split("-")
                    tv_year.text =yearMonthList[0]
                    tv_month.text =yearMonthList[1]
                    requestData()
                }
            } else {
                // 未登录去本地数据库查询下个月是否存在数据
                var localDataList = JDSharedPreUtils.getInstance().getDataList("billInfoList")
                if (localDataList != null) {
                    var flag = true
                    var newchooseMonth =""
                    for (bean in localDataList) {
                        // flag keeps the first later month found; later stored months cannot
                        // replace it even if they are nearer.
                        if (flag && chooseMonth != bean.date) {
                            if (compareDate(chooseMonth, bean.date)){
                                newchooseMonth = bean.date
                                flag = false
                            }
                        }
                    }
                   // If no later month was found, nothing is reloaded and only the pull animation
                   // is ended.
                   if (newchooseMonth.length > 0){
                       chooseMonth = newchooseMonth
                       val yearMonthList = chooseMonth.split("-")
                       tv_year.text =yearMonthList[0]
                       tv_month.text =yearMonthList[1]
                       refreshLocalData()
                   }else{
                       refresh.finishRefresh()
                       refresh.finishLoadMore()
                   }
                } else {
                    // 设置初始话状态
                    tv_income.text = "0"
                    tv_expend.text = "0"
                    rv_month_bill.visibility = View.GONE
                    ll_month_no_bill.visibility = View.VISIBLE
                    // 结束刷新
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            }
        }
        // With auto load-more switched off, the previous month loads only on an explicit pull-up
        // and never just by scrolling to the end.
        refresh.setEnableAutoLoadMore(false)
        // Pull-up handler: it moves to the previous month and marks isLoadMore, so setListData
        // slides the new month in from below.
        refresh.setOnLoadMoreListener {
            isRefresh = false
            isLoadMore = true
            if (ToastUtils.isLoggedInFlag()) {
                //已登录
                //上拉加载 是上个月的数据
                val laseMonth = lastMonth
                if (laseMonth == null || laseMonth.isNullOrEmpty()){
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }else{
                    chooseMonth = lastMonth
                    val yearMonthList = chooseMonth.split("-")
                    tv_year.text =yearMonthList[0]
                    tv_month.text =yearMonthList[1]

                    requestData()
                }

            } else {
                // 未登录
                // 去本地数据库查询上个月是否存在数据
                var localDataList = JDSharedPreUtils.getInstance().getDataList("billInfoList")
                if (localDataList != null) {
                    // Logged out: newchooseMonth starts as the current month, and each stored
                    // earlier month overwrites it, so the last earlier month in stored order wins.
                    var newchooseMonth = chooseMonth
                    for (bean in localDataList) {
                        // Only months strictly before chooseMonth qualify, because
                        // compareDate(bean.date, chooseMonth) is true only when bean.date is
                        // earlier.
                        if (chooseMonth != bean.date) {
                            if (compareDate(bean.date,chooseMonth)){
                                newchooseMonth = bean.date
                            }
                        }
                    }
                    // newchooseMonth starts as chooseMonth, so when no earlier month exists it
                    // still holds the current month, and that month is redrawn.
                    if (newchooseMonth.length > 0){
                        chooseMonth = newchooseMonth
                        val yearMonthList = chooseMonth.split("-")
                        tv_year.text =yearMonthList[0]
                        tv_month.text =yearMonthList[1]
                        refreshLocalData()
                    }else{
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
               } else {
                    // 设置初始话状态
                    tv_income.text = "0"
                    tv_expend.text = "0"
                    rv_month_bill.visibility = View.GONE
                    ll_month_no_bill.visibility = View.VISIBLE
                    // 结束刷新
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                }
            }
        }


        // Only entry rows open the details screen; header rows, which carry no userAccountBook, do
        // nothing on click.
        jDHomeMonthBillAapter!!.setOnItemClickListener { adapter, view, position ->
            when (view.id) {
                R.id.ll_item_content -> {
                    val mHomeSection = dataList.get(position)
                    // The entry's fields travel as extras, with the amount sent as a string,
                    // together with chooseMonth.
                    if (mHomeSection.userAccountBook != null){
                        val mUserAccountBook = mHomeSection.userAccountBook!!
                        val intent = Intent(context, BillDetailsJDActivity::class.java)
                        intent.putExtra("billId", mUserAccountBook.id)
                        intent.putExtra("dailyBillId", mUserAccountBook.dailyBillId)
                        intent.putExtra("billTypeName", mUserAccountBook.billTypeName)
                        intent.putExtra("billName", mUserAccountBook.billName)
                        intent.putExtra("billAmount", mUserAccountBook.billAmount.toString())
                        intent.putExtra("billDate", mUserAccountBook.billDate)
                        intent.putExtra("remarks", mUserAccountBook.remarks)
                        intent.putExtra("chooseMonth", chooseMonth)
                        // Request code 100 makes onActivityResult reload the month when the
                        // details screen closes.
                        startActivityForResult(intent, 100)
                    }
                }
            }
        }

        // The add-bill screen also uses code 100, so a new bill shows up once the user comes back.
        JDRxUtils.doubleClick(iv_append_bill, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                startActivityForResult(Intent(activity, AppendBillJDActivity::class.java), 100)
            }
        })
        // The hint stays visible if checkLogin returns false; it is hidden only when checkLogin
        // reports a login.
        JDRxUtils.doubleClick(ll_no_login_hint, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils.checkLogin(requireActivity())){
                    ll_no_login_hint.visibility = View.GONE
                }else{
                    ll_no_login_hint.visibility = View.VISIBLE
                }
            }
        })

        // Code 1000 routes the returned "name" extra to onActivityResult, which updates the header
        // name.
        JDRxUtils.doubleClick(ll_info, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils.checkLogin(requireActivity())){
                    val intent = Intent(activity,UserInfoJDActivity::class.java)
                    startActivityForResult(intent,1000)
                }
            }
        })

        JDRxUtils.doubleClick(iv_search, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils.checkLogin(requireActivity())){
                    MobclickAgent.onEvent(activity, "search")
                    val intent = Intent(activity,SearchJDActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            }
        })
        // The bill list screen receives the month on screen, but it is started without a result,
        // so nothing reloads when it closes.
        JDRxUtils.doubleClick(tv_bill, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils.checkLogin(requireActivity())){
                    MobclickAgent.onEvent(activity, "bill")
                    val intent = Intent(activity,BillJDActivity::class.java)
                    intent.putExtra("chooseMonth",chooseMonth)
                    startActivity(intent)
                }
            }
        })
        JDRxUtils.doubleClick(tv_chart, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils.checkLogin(requireActivity())){
                    startActivityForResult(Intent(activity, BillChartJDActivity::class.java), 100)
                }
            }
        })
        JDRxUtils.doubleClick(tv_budget, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils.checkLogin(requireActivity())){
                    // The budget screen gets the month under the "month" key, unlike the
                    // "chooseMonth" key used for the bill screen.
                    var intent = Intent(activity, BudgetJDActivity::class.java)
                    intent.putExtra("month",chooseMonth)
                    startActivity(intent)
                }
            }
        })
        JDRxUtils.doubleClick(tv_export, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "outTo")
                if (ToastUtils.checkLogin(requireActivity())){
                    startActivity(Intent(activity, OutToJDActivity::class.java))
                }
            }
        })

        // The clock screen opens with no login check, unlike the other header buttons.
        JDRxUtils.doubleClick(tv_message, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "clock")
                startActivity(Intent(activity, ClockJDActivity::class.java))
            }
        })
        /*点击选择月份*/
        JDRxUtils.doubleClick(ll_month_choose, ChooseMonthEvent(this))
        //设置
        JDRxUtils.doubleClick(iv_setting, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(activity, SettingAllJDActivity::class.java))


            }
        })


    }

    /**
     * Loads chooseMonth from the server and passes the result to setListData. The progress dialog
     * and the pull animations are ended on every outcome, so no spinner is left running.
     */
    fun requestData() {
        if (isInternetAvailable()) {
            // Any request still in flight is cancelled first, so a fast run of pulls cannot let a
            // response for an older month overwrite the newer one.
            launch?.cancel()
            launch = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = EasyRetrofitClientJD(1).service.getMonthBill(
                        chooseMonth
                    )
                    // These run before the code is checked, so an error response ends the loading
                    // state too.
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    // Only code 200 brings data. Any other code is either an expired login, which
                    // is detected by isTokenInvalid, or a message to show.
                    if (result.code == 200) {
                        val homeBillBean = result.data as HomeBillBean
                        //设置数据
                        setListData(homeBillBean)
                    } else {
                        // An expired login clears the phone, the token, the user and the local
                        // store, and posts a -1 login message so the screen resets. getUserBean
                        // then asks for a fresh token.
                        if (ToastUtils.isTokenInvalid(result.code, result.message)) {
                            ToastUtils.show("登录失效，请重新登录")
                            //清空本地数据库的token
                            JDMmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserManager.getInstance().user = null
                            EventBus.getDefault().post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance().clearAllData()
                            getUserBean()
                        } else {
                            ToastUtils.show(result.message)
                        }
                    }
                } catch (e: Exception) {
                    // Cancellation is passed on so that a request cancelled by a newer one or by
                    // onDestroyView ends quietly, without a toast or UI changes.
                    if (e is CancellationException) throw e
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    ToastUtils.show(e.toString())
                }
            }
        } else {
            ToastUtils.show("网络连接失败")
            dismissProgressDialog()
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }
    }

    /**
     * Renders one month's bill: the two totals with a font size chosen by length, the neighbouring
     * months, and the flattened day-and-entry rows. If isRefresh or isLoadMore is set, it also
     * slides the list in.
     */
    fun setListData(data: HomeBillBean) {
        // The rows are cleared before they are rebuilt, so calling this twice for the same month
        // never duplicates rows.
        dataList.clear()
        //设置之前清空列表的子视图
        rv_month_bill.removeAllViews()

        // A zero total written as "0.0" or "0.00" is shown as "0"; any other text is shown
        // unchanged.
        var TotalIncomeAmount = data.totalIncomeAmount.toString()
        if (TotalIncomeAmount == "0.0" || TotalIncomeAmount == "0.00") {
            TotalIncomeAmount = "0"
        }
        tv_income.text = TotalIncomeAmount
        // The size depends on the length of the raw text: above 10 characters gives 16, above 8
        // gives 19, and otherwise 25. For example, "123456.78" has 9 characters and gets 19.
        if (data.totalIncomeAmount.toString().length > 10){
            //数值位数较多时缩小字号
            tv_income.textSize = 16f
        }
        else if (data.totalIncomeAmount.toString().length > 8){
            //数值位数较多时缩小字号
            tv_income.textSize = 19f
        }else{
            tv_income.textSize = 25f
        }

        var TotalExpenditureAmount = data.totalExpenditureAmount.toString()
        if (TotalExpenditureAmount == "0.0" || TotalExpenditureAmount == "0.00") {
            TotalExpenditureAmount = "0"
        }
        tv_expend.text = TotalExpenditureAmount
        if (data.totalExpenditureAmount.toString().length > 10){
            //数值位数较多时缩小字号
            tv_expend.textSize = 16f
        }
        else if (data.totalExpenditureAmount.toString().length > 8){
            //数值位数较多时缩小字号
            tv_expend.textSize = 19f
        }else{
            tv_expend.textSize = 25f
        }

        // A missing month becomes "", which the logged-in pull handlers treat as having no further
        // month to load.
        if (data.lastMonth == null || data.lastMonth.isNullOrEmpty()){
            lastMonth = ""
        }else{
            lastMonth = data.lastMonth
        }

        if (data.nextMonth == null || data.nextMonth.isNullOrEmpty()){
            nextMonth = ""
        }else{
            nextMonth = data.nextMonth
        }
        // The !! makes a bill without a day list throw here. An empty list instead leaves dataList
        // empty, which leads to the empty-state view below.
        var mapdailyBillDetailList = data.dailyBillDetailList!!
        if (mapdailyBillDetailList.isNotEmpty()){
            mapdailyBillDetailList.forEach{
                // A header section is added before the entries of its day; the menu and click
                // handlers depend on this order when they read dataList by position.
                var header = HomeSection(true,it)
                this.dataList.add(header)
               var mapuserAccountBookss = it.userAccountBooks
                if (mapuserAccountBookss != null && mapuserAccountBookss.isNotEmpty()){
                    mapuserAccountBookss.forEach {
                        var content  = HomeSection(it)
                        this.dataList.add(content)
                    }
                }
            }
        }
        // The list and the empty placeholder are shown in turn, based on whether any row was
        // built.
        if (dataList.size > 0) {
            rv_month_bill.visibility = View.VISIBLE
            ll_month_no_bill.visibility = View.GONE
        } else {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
        }
        // A full notify is used because the whole list was replaced, so no finer change range
        // exists.
        jDHomeMonthBillAapter!!.notifyDataSetChanged()

        // The list is measured and the screen height is read here; only the screen height
        // feeds the load-more animation.
        rv_month_bill.measure(0, 0)
        val dm = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(dm)
        //获取当前屏幕的高度
        var height = dm.heightPixels
        // After a pull-down, the list slides in from 1000px above over 400ms. Pulling and the
        // header and footer are disabled until the animation ends, so no second pull can start
        // halfway through.
        if (isRefresh) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.setHeaderHeight(0f)
            refresh.setFooterHeight(0f)
            var mAnimation = TranslateAnimation(0f, 0f, -1000f, 0f)
            mAnimation.setDuration(400)
            mAnimation.setFillEnabled(true)
            //设置动画结束之后保持动画结束时的状态
            mAnimation.setFillAfter(true)
            mAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                // The pull settings from initView are restored once the slide ends: both pulls
                // enabled, both views visible, and heights of 100.
                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableRefresh(true)
                    refresh.setEnableLoadMore(true)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                    refresh.setHeaderHeight(100f)
                    refresh.setFooterHeight(100f)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            rv_month_bill.setAnimation(mAnimation)
            mAnimation!!.startNow()
            // 移动到头部
            rv_month_bill.scrollToPosition(0)
        }
        // After a pull-up, the list starts 300px short of a full screen below its place. For
        // example, a 2000px screen starts it 1700px lower.
        if (isLoadMore) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.setHeaderHeight(0f)
            refresh.setFooterHeight(0f)
            var mAnimation = TranslateAnimation(0f, 0f, (height - 300).toFloat(), 0f)
            mAnimation.setDuration(400)
            mAnimation.setFillEnabled(true)
            //设置动画结束之后保持动画结束时的状态
            mAnimation.setFillAfter(true)
            mAnimation!!.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                // Same restore as after the downward slide, so both gestures work again.
                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableLoadMore(true)
                    refresh.setEnableRefresh(true)
                    refresh.setHeaderHeight(100f)
                    refresh.setFooterHeight(100f)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }

            })
            rv_month_bill.setAnimation(mAnimation)
            mAnimation!!.startNow()
            // 移动到头部
            rv_month_bill.scrollToPosition(0)
        }
    }

    /**
     * Layout inflated by the base fragment; the synthetic view references used throughout come
     * from it.
     */
    override fun setLayoutResId(): Int {
        return R.layout.jd_fragment_home
    }
    /**
     * 判断时间的前后
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // Returns true only when nowDate is a strictly earlier "yyyy-MM" month than compareDate.
        // Equal months, later months and text that cannot be parsed all give false.
        val df = SimpleDateFormat("yyyy-MM")
        try {
            //  转化为date类型
            val dt1: Date = df.parse(nowDate)
            val dt2: Date = df.parse(compareDate)
            if (dt1.before(dt2)) {
               return true
            } else {
               return false
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            return false
        }
    }
    /**
     * 根据手机的分辨率从dp的单位转成px(像素)
     */
     fun dp2px( dpValue: Float): Int {
        // Converts dp to whole pixels using the system display density, rounding half up before
        // truncating.
        val scale = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Job of the current month request, which requestData cancels before it starts a new one.
     */
    private var launch: Job? = null
    /**
     * Jobs for deleteBill, deleteDayBill, savaLocalBill and getUserBean, in that order; each is
     * only cancelled in onDestroyView.
     */
    private var launch1: Job? = null
    private var launch2: Job? = null
    private var launch3: Job? = null
    private var launch4: Job? = null

    /**
     * Unregisters from EventBus, matching the register call in initView, and cancels every tracked
     * request so that no callback touches views that are gone.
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

    /*页面之间的传值*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 100 comes from the add, details, search and chart screens; the month is reloaded
        // from the server or the local store, with no slide.
        if (requestCode == 100) {
            // 刷新
            isRefresh = false
            isLoadMore = false
            // 判断是否登录
            if (ToastUtils.isLoggedInFlag()) {
                //已登录
                requestData()
            } else {
                // 未登录去本地的数据库刷新
                refreshLocalData()
            }
        }else if  (requestCode == 1000){
            // Code 1000 comes from the user info screen. A logged-in user gets the returned name
            // and a fresh user fetch, and otherwise the name is reset.
            if (null != data) {
                if (ToastUtils.isLoggedInFlag()) {
                    val name = data.getStringExtra("name")
                    tv_name.text = name
                    if (isInternetAvailable()) {
                        getUserBean()
                    } else {
                        ToastUtils.show("网络连接失败")
                    }
                }else{
                    tv_name.text = "未登录"
                }
            }

        }

    }

    /**
     * Redraws chooseMonth from the local store for the logged-out mode, and shows the login hint.
     * Every stored entry for that month goes through setListData, so the last one wins.
     */
    fun refreshLocalData() {
        // 设置登录状态
        ll_no_login_hint.visibility = View.VISIBLE

        // isResult records whether any stored entry matched; if none did, the empty state with
        // zero totals is shown.
        var isResult = false
        // 取出本地数据库存储的数据
        var localDataList = JDSharedPreUtils.getInstance().getDataList("billInfoList")
        if (localDataList != null) {
            for (bean in localDataList) {
                // Months are compared as exact strings, so stored dates must be in the same
                // "yyyy-MM" form as chooseMonth.
                if (bean.date.equals(chooseMonth)) {
                    val homeBillBean = bean.homeBillBean!!
                    //设置数据
                    setListData(homeBillBean)
                    isResult = true
                }
            }

        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        if (!isResult) {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        // Both pull animations end here on every path, since both pull handlers can lead to this
        // method.
        refresh.finishRefresh()
        refresh.finishLoadMore()

    }
    /**
     * Asks the server for the current user, sending the stored token if there is one. Success
     * stores the new token and the user and then calls refreshUI. A 501 "请先登录" reply logs the user
     * out.
     */
    fun getUserBean() {

        // With no stored token the map stays empty and the request goes out without one.
        val params: MutableMap<String, String> = LinkedHashMap()
        val token = SPUtils.getInstance().getString("token", "")
        // getToken 获取用户信息
        if (token.isNotEmpty()) {
            params["token"] = token
        }
        // The Job is kept in launch4 so that onDestroyView can cancel it.
        launch4 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = EasyRetrofitClientJD(1).service.getToken(params)
                // The token and user are saved only when data is present; a 200 reply with no data
                // changes nothing.
                if (result.code == 200) {
                    if (result.data != null) {
                        SPUtils.getInstance().put("token", result.data.token)
                        //保存当前的用户信息到全局，方便其他页面使用
                        UserManager.getInstance().user = result.data

                        //首页请求月份账目信息
                        refreshUI()
                    }
                } else if (result.code == 501 && result.message != null && result.message.length != 0) {
                    // Only this exact 501 message clears the login state; other 501 messages and
                    // other codes are ignored.
                    if (result.message == "请先登录") {
                        //清空本地数据库的token
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().user = null
                        EventBus.getDefault().post(JDFromLoginMsg(-1))
                        JDSharedPreUtils.getInstance().clearAllData()
                        JDMmkvUtil.set("phone", "")
                        ToastUtils.show("登录失效，请重新登录")
                        // Tag 2 brings this fragment's own onEvent handler back into refreshUI,
                        // which then follows whatever mode isLoggedInFlag reports.
                        EventBus.getDefault().post(JDUserBeanMsg(2))
                    }

                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils.show(e.toString())
            }
        }

    }

    /**
     * Redraws the header for the current login state and loads the month: from the server when
     * logged in, or from the local store otherwise.
     */
    fun refreshUI() {
        // 判断是否登录
        if (ToastUtils.isLoggedInFlag()) {
            //已登录
            ll_no_login_hint.visibility = View.GONE
            val phoneNumber = JDMmkvUtil.getString("phone")
            tv_name.text = phoneNumber
            if (UserManager.getInstance().user != null) {
                var userBean = UserManager.getInstance().user!!
                if (userBean.nickname != null) {
                    tv_name.text = userBean.nickname
                }
                if ((userBean.headPicture != null && !userBean.headPicture.isNullOrEmpty())){
                    val cornerTransform = JDCornerTransform(context, dip2px(90))
                    cornerTransform.setExceptCorner(false, false, false, false)
                    Glide.with(this)
                        .load(userBean.headPicture)
                        .transform(cornerTransform)
                        .into(iv_head)
                }
            }
            if (isInternetAvailable()) {
                showProgressDialog(R.string.please_wait)
                isRefresh = false
                isLoadMore = false
                requestData()
            } else {
                ToastUtils.show("网络连接失败")
            }
        } else {
            // 未登录
            isRefresh = false
            isLoadMore = false
            // Logged out, the flags are cleared so that the local redraw runs with no slide.
            refreshLocalData()
        }

    }

    /*删除账单*/
    private fun deleteBill(billId: Long) {
        // Deletes one entry on the server and, on success, reloads the month. An expired login
        // gets the same reset as in requestData.
        if (isInternetAvailable()) {
            launch1 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = EasyRetrofitClientJD(1).service.deleteBill(billId)
                    if (result.code == 200) {
                        ToastUtils.show("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (ToastUtils.isTokenInvalid(result.code, result.message)) {
                            dismissProgressDialog()
                            //清空本地数据库的token
                            JDMmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserManager.getInstance().user = null
                            EventBus.getDefault().post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance().clearAllData()
                            ToastUtils.show("登录失效，请重新登录")
                            getUserBean()
                        } else {
                            dismissProgressDialog()
                            ToastUtils.show(result.message)
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils.show(e.toString())
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils.show("网络连接失败")
        }

    }

    /*删除天账目*/
    private fun deleteDayBill(deleteDayBill: Long) {
        // Deletes a whole day on the server, with the same success reload and expired-login reset
        // as deleteBill.
        if (isInternetAvailable()) {
            launch2 = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result =
                        EasyRetrofitClientJD(1).service.deleteDayBill(deleteDayBill)
                    if (result.code == 200) {
                        ToastUtils.show("删除成功")
                        isRefresh = false
                        isLoadMore = false
                        requestData()
                    } else {
                        if (ToastUtils.isTokenInvalid(result.code, result.message)) {
                            dismissProgressDialog()
                            //清空本地数据库的token
                            JDMmkvUtil.set("phone", "")
                            SPUtils.getInstance().put("token", "")
                            UserManager.getInstance().user = null
                            EventBus.getDefault().post(JDFromLoginMsg(-1))
                            JDSharedPreUtils.getInstance().clearAllData()
                            ToastUtils.show("登录失效，请重新登录")
                            getUserBean()
                        } else {
                            dismissProgressDialog()
                            ToastUtils.show(result.message)
                        }
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils.show(e.toString())
                }
            }


        } else {
            dismissProgressDialog()
            ToastUtils.show("网络连接失败")
        }

    }

    /**
     * Tag 2 is posted by getUserBean after a logout; any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDUserBeanMsg: JDUserBeanMsg) {
        if (jDUserBeanMsg.tag == 2) {
            //获取user用户信息之后的请求
            refreshUI()
        }
    }

    //登录状态发生改变的时候调用这个
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(jDFromLoginMsg: JDFromLoginMsg) {
        // Tag 1 means a login happened and -1 means a logout. The -1 message is also posted by
        // this fragment's own calls whenever a login has expired.
        when (jDFromLoginMsg.tag) {
            1 -> {
                //已经登录上了
                ll_no_login_hint.visibility = View.GONE
                if (UserManager.getInstance().user != null) {
                    var userBean = UserManager.getInstance().user!!
                    tv_name.text = userBean.phoneNumber

                    if (userBean.nickname != null) {
                        tv_name.text = userBean.nickname
                    }
                    if ((userBean.headPicture != null && !userBean.headPicture.isNullOrEmpty())){
                        val cornerTransform = JDCornerTransform(context, dip2px(90))
                        cornerTransform.setExceptCorner(false, false, false, false)
                        Glide.with(this)
                            .load(userBean.headPicture)
                            .transform(cornerTransform)
                            .into(iv_head)
                    }
                }
                // 判断本地有没有数据
                var localDataList = JDSharedPreUtils.getInstance().getDataList("billInfoList")
                // After a login, any bills kept locally are uploaded first. The month is requested
                // directly only when the store is missing or empty.
                if (localDataList != null) {
                    if (localDataList.size > 0){
                        // 说明本地有账目数据
                        // 上传账目
                        val bean = JDAllLocalBillCommitBean()
                        // Every entry of every stored month and day is flattened into one upload
                        // list; the day totals are not sent.
                        val userAccountsList = ArrayList<com.cytaria.accounting.easy.bean.AllLocalBillCommitBean.UserAccount>()
                        bean.userAccountBooks = userAccountsList

                        // The !! calls mean a stored month without a bill, day list or entry list
                        // makes this loop throw.
                        for (info in localDataList) {
                            val homeBillBean = info.homeBillBean!!
                            val dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                            for (detail in dailyBillDetailList){
                                var userAccountBooks = detail.userAccountBooks!!
                                for (book in userAccountBooks){
                                    var userAccount = JDAllLocalBillCommitBean.UserAccount()
                                    userAccount.billAmount = BigDecimal(book.billAmount)
                                    userAccount.billDate = book.billDate
                                    userAccount.billName = book.billName
                                    userAccount.billType = book.billType
                                    userAccount.remarks = book.remarks
                                    bean.userAccountBooks!!.add(userAccount)
                                }
                            }
                        }

                        // 上传账目
                        if (isInternetAvailable()) {
                            // The dialog is dismissed by savaLocalBill when the upload finishes.
                            // Without a network, the bills stay local and the month is not loaded.
                            showProgressDialog(R.string.please_wait)
                            savaLocalBill(bean)
                        } else {
                            ToastUtils.show("网络连接失败")
                        }
                    }else{
                        // There is nothing to upload, so the server's data for chooseMonth is
                        // shown at once.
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
                // 否则说明是退出登录了初始化数据  把数据刷到默认的
                Glide.with(this)
                    .load(R.mipmap.ic_head_default)
                    .into(iv_head)


                // The logout reset shows the default avatar and the "未登录" name, zero totals, the
                // login hint and the empty-list placeholder.
                tv_name.text = "未登录"
                tv_income.text = "0"
                tv_expend.text = "0"

                ll_no_login_hint.visibility = View.VISIBLE
                // A new list is given to the adapter through setNewInstance, so that dataList and
                // the adapter keep sharing one list for later setListData calls.
                dataList = ArrayList()
                jDHomeMonthBillAapter!!.setNewInstance(dataList)
                jDHomeMonthBillAapter!!.notifyDataSetChanged()
                rv_month_bill.visibility = View.GONE
                ll_month_no_bill.visibility = View.VISIBLE


            }

        }
    }

    /**
     * Uploads the collected local bills. On success the local store is emptied and the month is
     * loaded from the server. On an expired login the user is logged out, but the bills are kept.
     */
    private fun savaLocalBill(jDAllLocalBillCommitBean: JDAllLocalBillCommitBean) {
        launch3 = CoroutineScope(Dispatchers.Main).launch {
            try {
                val result =
                    EasyRetrofitClientJD(1).service.postAllLocalBill(jDAllLocalBillCommitBean)
                // The dialog shown before the upload is dismissed as soon as any response arrives.
                dismissProgressDialog()
                // 删除账目的缓存
                if (result.code == 200) {
                    ToastUtils.show("本地数据上传成功")
                    // 清楚本地数据
                    JDSharedPreUtils.getInstance().setDataList("billInfoList",ArrayList<JDLocalBillInfo>())
                    // The local list is saved as empty and not deleted, so later reads get an
                    // empty list rather than null and the bills are not uploaded twice.
                    isRefresh = false
                    isLoadMore = false
                    requestData()
                } else {
                    // The stored bills are read before clearAllData and written back after it, so
                    // they are still there for the next login.
                    if (ToastUtils.isTokenInvalid(result.code, result.message)) {
                        //清空本地数据库的token
                        JDMmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().user = null
                        EventBus.getDefault().post(JDFromLoginMsg(-1))
                        // The bills that were not uploaded stay on the phone for the next sign-in.
                        val localBills = JDSharedPreUtils.getInstance().getDataList("billInfoList")
                        JDSharedPreUtils.getInstance().clearAllData()
                        localBills?.let { JDSharedPreUtils.getInstance().setDataList("billInfoList", it) }
                        ToastUtils.show("登录失效，请重新登录")
                        getUserBean()
                    } else {
                        ToastUtils.show(result.message)
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils.show(e.toString())
            }
        }

    }
}
