/*
 * Lists the saved reminder times and lets the user add or delete them, keeping three copies in
 * step: the timeList field, the adapter's list and the list stored in shared preferences under
 * "timeList". Every add or delete writes the list back to preferences. It then posts
 * FromLoginMsg(30) on EventBus if TimeService is running, or starts the service if not. An empty
 * list hides the RecyclerView and shows a placeholder image and text. initData calls methods on
 * the dialog that initView creates, so initView must run first.
 */
package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytaria.accounting.easy.adapter.ClockAdapter
import app.phone.dialog.TimePickDialog
import com.cytaria.accounting.easy.util.ToastUtils
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.ClockBean as JDClockBean
import com.cytaria.accounting.easy.bean.FromLoginMsg as JDFromLoginMsg
import com.cytaria.accounting.easy.service.TimeService as JDTimeService
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils as JDSharedPreUtils
import com.cytaria.accounting.easy.util.SizeUtils as JDSizeUtils
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlinx.android.synthetic.main.activity_clock_jd.*
import org.greenrobot.eventbus.EventBus

/**
 * 定时提醒
 */
class ClockJDActivity : BaseJDActivity() {

    /**
     * The list the adapter is given; it is replaced by the stored list in initData and changed in
     * place afterwards.
     */
    var timeList: ArrayList<JDClockBean> = ArrayList()
    var jDClockAapter: ClockAdapter? = null
    var dialog: TimePickDialog? = null
    /**
     * Read only right after the loop over a non-empty list, and that loop always assigns it on its
     * first pass.
     */
    var isSame = false
    override fun setLayoutId(): Int {
        return R.layout.activity_clock_jd
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, rl_top)
        dialog = TimePickDialog(this)
        // Anchors the time picker to the bottom of the screen.
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
    }

    override fun initData() {
        jDClockAapter = ClockAdapter()
        timeList = JDSharedPreUtils.getInstance().getDataTimeList("timeList")
        // An empty stored list shows the placeholder image and text instead of the list.
        if (timeList.isEmpty()) {
            iv_center.visibility = View.VISIBLE
            tv_text.visibility = View.VISIBLE
            rv_month_bill.visibility = View.GONE
        }
        //设置RecyclerView样式
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = manager

        //设置右滑删除模式
        rv_month_bill.setSwipeMenuCreator { _, swipRightMenu, _ ->

            //右侧删除标题设置及颜色
            SwipeMenuItem(this).apply {
                setBackgroundColor(this@ClockJDActivity.resources.getColor(R.color.hongran))
                setText("删除")
                setTextColor(this@ClockJDActivity.resources.getColor(R.color.white))
                setWidth(JDSizeUtils.dp2px(67f))
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                swipRightMenu.addMenuItem(this) // 添加右侧侧菜单。
            }
        }
        //设置右滑点击事件
        rv_month_bill.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // adapterPosition is used directly as the index into timeList. This holds because the
            // only extra view is a footer, placed after the rows.
            timeList.removeAt(adapterPosition)
            if (timeList.isEmpty()) {
                iv_center.visibility = View.VISIBLE
                tv_text.visibility = View.VISIBLE
                rv_month_bill.visibility = View.GONE
            }
            jDClockAapter!!.setList(timeList)
            // Saves the shortened list, then tells the service about the change: a running service
            // gets FromLoginMsg(30), otherwise the service is started.
            JDSharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
            if (JDTimeService().isServiceRunning(this, "com.cytaria.accounting.easy.service.TimeService")) {
                EventBus.getDefault().post(JDFromLoginMsg(30))
            } else {
                startService(Intent(this, JDTimeService::class.java))
            }
        }
        // Despite its name, this view is added as a footer: a row after the list that opens
        // HowSetJDActivity.
        val headerView = LayoutInflater.from(this).inflate(R.layout.jd_add_time, null)
        rv_month_bill.addFooterView(headerView)
        headerView.setOnClickListener {
            startActivity(Intent(this, HowSetJDActivity::class.java))
        }
        rv_month_bill.adapter = jDClockAapter
        jDClockAapter!!.setList(timeList)
        dialog!!.setOnTimeSelectListener(object : TimePickDialog.OnTimeSelectListener {
            override fun onYes(time: String) {
                // Example: the list holds times a and b, and the user picks b. The first item sets
                // isSame false, the second sets it true and breaks, so a toast shows and nothing
                // is added. Picking a new time c leaves isSame false, so c is appended.
                if (timeList.size > 0) {
                    for (clockbean in timeList) {
                        if (TextUtils.equals(clockbean.time, time)) {
                            ToastUtils.showShort("已添加该时间的提醒")
                            isSame = true
                            break
                        } else {
                            isSame = false
                        }
                    }
                    if (!isSame) {
                        timeList.add(JDClockBean(time))
                    }
                } else {
                    timeList.add(JDClockBean(time))
                }
                // Saves and notifies the service even when the picked time was a duplicate and the
                // list is unchanged.
                JDSharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
                if (JDTimeService().isServiceRunning(this@ClockJDActivity, "com.cytaria.accounting.easy.service.TimeService")) {
                    EventBus.getDefault().post(JDFromLoginMsg(30))
                } else {
                    startService(Intent(this@ClockJDActivity, JDTimeService::class.java))
                }
                // Undoes the empty state once the list has at least one time.
                if (timeList.isNotEmpty()) {
                    iv_center.visibility = View.GONE
                    tv_text.visibility = View.GONE
                    rv_month_bill.visibility = View.VISIBLE
                }
                jDClockAapter!!.setList(timeList)
                dialog!!.dismiss()
            }

            override fun onNo() {
                dialog!!.dismiss()
            }
        })
        // Opens the time picker through JDRxUtils.doubleClick rather than a plain click listener.
        JDRxUtils.doubleClick(tv_add, object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                dialog!!.show()
            }

        })

        iv_back.onClick {
            finish()
        }
    }
}
