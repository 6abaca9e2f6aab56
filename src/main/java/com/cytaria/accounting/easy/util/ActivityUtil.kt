package com.cytaria.accounting.easy.util

import android.app.Activity

/**
 * 记录打开着的页面，可一次全部关闭
 */
class ActivityUtil private constructor() {
    private val activities = ArrayList<Activity>()

    fun appendActivity(activity: Activity) {
        // Duplicates are ignored, so each activity is stored only once.
        if (!activities.contains(activity)) activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        // Skipping activities that are already finishing avoids calling finish on them twice.
        if (!activity.isFinishing) activity.finish()
    }

    fun finishAll() {
        // The list is copied and cleared before finishing. Any finishActivity call made during the
        // loop then cannot change the list being iterated.
        val all = ArrayList(activities)
        activities.clear()
        all.forEach { if (!it.isFinishing) it.finish() }
    }

    companion object {
        private val INSTANCE = ActivityUtil()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
