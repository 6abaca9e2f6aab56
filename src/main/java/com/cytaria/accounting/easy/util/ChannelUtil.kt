package com.cytaria.accounting.easy.util

import android.content.Context
import android.content.pm.PackageManager

/**
 * 渠道名，取自清单里的 UMENG_CHANNEL
 */
object ChannelUtil {
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // A missing meta-data bundle or a missing key gives an empty string. So does a value the
        // manifest stores as a number rather than a string.
        return info.metaData?.getString("UMENG_CHANNEL") ?: ""
    }
}
