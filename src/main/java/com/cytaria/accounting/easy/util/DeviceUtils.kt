package com.cytaria.accounting.easy.util

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import com.cytaria.accounting.easy.app.JDApplication

object DeviceUtils {
    fun getManufacturer(): String = Build.MANUFACTURER

    @SuppressLint("HardwareIds")
    fun getUniqueDeviceId(): String =
        Settings.Secure.getString(JDApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
