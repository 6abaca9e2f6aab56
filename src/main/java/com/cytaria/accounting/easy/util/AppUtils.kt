package com.cytaria.accounting.easy.util

import com.cytaria.accounting.easy.app.JDApplication

object AppUtils {
    fun getAppVersionName(): String {
        // It uses the application context, so it works without an activity.
        val context = JDApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
}
