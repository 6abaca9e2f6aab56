/*
 * Lets the user manage a list of reminder times, shown in a swipeable RecyclerView. The list is
 * read from SharedPreUtils under the key "timeList" and written back to the same key after every
 * add or swipe-delete. After each change, TimeService is told to reload by posting
 * FromLoginMsg(30) on EventBus if it is already running; otherwise it is started. initView must
 * run before initData, because initData dereferences dialog, which initView creates. An empty list
 * hides the RecyclerView and shows a placeholder image and text instead.
 */
package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.adapter.ClockAdapter
import com.cytaria.accounting.easy.bean.ClockBean
import com.cytaria.accounting.easy.bean.FromLoginMsg
import app.phone.dialog.TimePickDialog as ClockTimeDialog
import com.cytaria.accounting.easy.service.TimeService
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.SharedPreUtils
import com.cytaria.accounting.easy.util.SizeUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus


/**
 * 提醒时间设置
 */
class ClockEasyActivity : BaseEasyActivity() {

    /**
     * Created in initData; the !! uses inside the listeners rely on initData having run before any
     * tap.
     */
    var clockAapter: ClockAdapter? = null
    /**
     * A single time picker shared by every add action; each tap on the add button shows this same
     * instance again.
     */
    var dialog: ClockTimeDialog? = null
    /**
     * The one list behind both the adapter and the stored preference; adds and deletes change it
     * in place and then pass it to setList and setDataTimeList.
     */
    public var timeList: ArrayList<ClockBean> = arrayListOf()

    /**
     * Written by the duplicate loop in onYes; on a non-empty list the first item always resets it,
     * so an old value never decides an add.
     */
    var isSame: Boolean = false

    override fun setLayoutId(): Int {
        return R.layout.activity_time_notice
    }

    override fun initData() {
        clockAapter = ClockAdapter()
        timeList = SharedPreUtils.getInstance().getDataTimeList("timeList")
        // Empty state: the placeholder image and text are shown and the list is hidden. Only this
        // check, the delete handler and onYes switch these views.
        if (timeList.isEmpty()) {
            findViewById<ImageView>(R.id.iv_center).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
            findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
        }

        //设置布局管理器
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).layoutManager = layoutManager
        //设置侧滑菜单
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setSwipeMenuCreator { swipeLeftMenu, swipeRightMenu, viewType ->
            val deleteItem = SwipeMenuItem(this)
            // Builds a full-height delete button 67 dp wide with the primary colour as background
            // and white text, then adds it to the right-side swipe menu.
            run {
                deleteItem.setBackgroundColor(resources.getColor(R.color.colorPrimary))
                deleteItem.setText("删除")
                deleteItem.setTextColor(resources.getColor(R.color.white))
                deleteItem.setWidth(SizeUtils.dp2px(67F))
                deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                deleteItem
            }.let { swipeRightMenu.addMenuItem(it) }
        }

        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).setOnItemMenuClickListener { menuBridge, adapterPosition ->
            menuBridge.closeMenu()
            // adapterPosition is used directly as the index into timeList, so each row must match
            // the list entry at the same position.
            timeList.removeAt(adapterPosition)


            // Deleting the last entry switches back to the empty state; only a later add makes the
            // list visible again.
            if (timeList.isEmpty()) {
                findViewById<ImageView>(R.id.iv_center).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_text).visibility = View.VISIBLE
                findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.GONE
            }
            // 数据渲染
            clockAapter!!.setList(timeList)
            val dataTimeList = timeList
            // The shortened list is saved before the service is notified or started.
            SharedPreUtils.getInstance().setDataTimeList("timeList", dataTimeList)
            // The class name string must match TimeService's fully qualified name for the running
            // check to find it.
            if (TimeService().isServiceRunning(
                    this,
                    "com.cytaria.accounting.easy.service.TimeService"
                )
            ) {
                //通知提醒服务更新
                val fromService = FromLoginMsg(30)
                EventBus.getDefault().post(fromService)
            } else {
                startService(Intent(this, TimeService::class.java))
            }
        }
        // 底部说明视图，点击查看设置方法
        val v = LayoutInflater.from(this)
            .inflate(R.layout.item_time_notice, null)
        // Added as a footer view, not as an entry in timeList, so it never becomes part of the
        // stored data.
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).addFooterView(v)
        v.setOnClickListener {
            startActivity(Intent(this, HowSetEasyActivity::class.java))
        }

        // 设置数据
        findViewById<SwipeRecyclerView>(R.id.rv_month_bill).adapter = clockAapter
        clockAapter!!.setList(timeList)

        // 时间选择弹窗的回调
        dialog!!.setOnTimeSelectListener(object : ClockTimeDialog.OnTimeSelectListener {
            // Example: the list holds 08:00 and 21:00 and the user picks 21:00. The first item
            // sets isSame to false, the second matches, sets it to true and breaks, so nothing is
            // added and a toast appears. The list is still saved and the service is still
            // notified.
            override fun onYes(time: String) {
                if (timeList.size > 0) {
                    for (item in timeList) {
                        if (TextUtils.equals(item.time, time)) {
                            //弹出提示信息
                            ToastUtils.show("已添加该时间的提醒")
                            isSame = true
                            break
                        } else {
                            isSame = false
                        }
                    }
                    if (!isSame) {
                        timeList.add(ClockBean(time))
                    }
                } else {
                    timeList.add(ClockBean(time))
                }
                SharedPreUtils.getInstance().setDataTimeList("timeList", timeList)
                if (TimeService().isServiceRunning(
                        this@ClockEasyActivity,
                        "com.cytaria.accounting.easy.service.TimeService"
                    )
                ) {
                    //通知提醒服务更新
                    val fromService = FromLoginMsg(30)
                    EventBus.getDefault().post(fromService)
                } else {
                    startService(
                        Intent(
                            this@ClockEasyActivity,
                            TimeService::class.java
                        )
                    )
                }

                // After any pick the list holds at least one entry, so this always leaves the
                // empty state.
                if (timeList.isNotEmpty()) {
                    findViewById<ImageView>(R.id.iv_center).visibility = View.GONE
                    findViewById<TextView>(R.id.tv_text).visibility = View.GONE
                    findViewById<SwipeRecyclerView>(R.id.rv_month_bill).visibility = View.VISIBLE
                }

                clockAapter!!.setList(timeList)
                // The picker closes only after the list has been saved and redrawn.
                dialog!!.dismiss()
            }

            override fun onNo() {
                dialog!!.dismiss()
            }
        })

        // Opens the shared time picker; the chosen time comes back through onYes above.
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_add), object : RxUtils.OnEvent {
            override fun onEventClick() {
                dialog!!.show()
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        // Must run before initData, which uses dialog!! to attach its listener. window!! expects
        // the dialog to already have a window, and BOTTOM gravity places the picker at the bottom
        // of the screen.
        dialog = ClockTimeDialog(this)
        dialog!!.window!!.setGravity(Gravity.BOTTOM)
    }

}
