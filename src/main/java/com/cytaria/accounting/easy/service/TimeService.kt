/*
 * Service that loads reminder times from shared preferences and checks them once a minute on a
 * timer thread. When a stored time equals the current "HH:mm", it posts the reminder notification.
 * onCreate starts that schedule and registers with EventBus, and an event with tag 30 reloads the
 * list for later ticks. onDestroy unregisters and cancels the timer.
 */
package com.cytaria.accounting.easy.service

import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils

import com.cytaria.accounting.easy.app.JDApplication
import com.cytaria.accounting.easy.bean.ClockBean
import com.cytaria.accounting.easy.bean.FromLoginMsg
import com.cytaria.accounting.easy.util.DateUtil
import com.cytaria.accounting.easy.util.SharedPreUtils

import java.text.ParseException
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimeService : Service() {
    val TIME_CHANGED_ACTION = "time_changed_action"
    private lateinit var timer: Timer
    private lateinit var timeIntent: Intent
    /**
     * The timer thread reads this on each tick, and the main-thread event handler replaces it with
     * a freshly loaded list.
     */
    var dateList: ArrayList<ClockBean>? = null


    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        init()
    }

    /**
     * 初始化
     */
    fun init() {
        timer = Timer()
        timeIntent = Intent()
        // This must stay after the timer is created on the line above, because it schedules the
        // task on that timer.
        getTimeMistiming()
        EventBus.getDefault().register(this)
    }
    /**
     * 设置时间变化动作并显示记账提醒通知
     */
    fun sendTimeChangedBroacast() {
        try {
                timeIntent.action = TIME_CHANGED_ACTION
                FrontNotifyTime.showNotification(JDApplication.CONTEXT as Application)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * 读取提醒时间列表，并每分钟检查是否到达提醒时间
     */
    private fun getTimeMistiming() {
        val list = SharedPreUtils.getInstance().getDataTimeList("timeList")
        dateList = list
        // Runs first after 1 s and then every 60 s at a fixed rate, so each "HH:mm" minute is
        // seen once and delays do not add up.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
               // Each matching entry posts once, so two entries both set to 08:30 give two posts
               // at 08:30, the second replacing the first under the same notification id.
               dateList!!.forEach {
                   if(TextUtils.equals(it.time, DateUtil.getCurDate("HH:mm"))){
//                       只要相等就需要去处理
                       sendTimeChangedBroacast()
                   }
               }
            }
        }, 1000, 60000)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling stops all future ticks; a tick that is already running still finishes.
        timer.cancel()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(s: FromLoginMsg) {
        // Only tag 30 triggers a reload; any other tag leaves the current list in place.
        when(s.tag){
            30->{
                val list = SharedPreUtils.getInstance().getDataTimeList("timeList")
                dateList = list
            }
        }
    }

    /***
     * 判断指定服务是否正在运行
     */
    fun isServiceRunning(context: Context, className: String?): Boolean {
        var isRunning = false
        // A null or empty class name returns false without querying the system.
        if (TextUtils.isEmpty(className)) {
            return false
        }
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // At most 1000 running services are examined. Each one's component class name must equal
        // className exactly.
        val serviceList = activityManager.getRunningServices(1000)
        if (!serviceList.isEmpty()) {
            for (i in serviceList.indices) {
                if (serviceList[i].service.className == className) {
                    isRunning = true
                    break
                }
            }
        }
        return isRunning
    }
}
