package com.cytaria.accounting.easy.util

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.accounting.easy.app.JDApplication

/**
 * 轻量的键值存储（token、首次启动、密码错误锁定等），存于 SharedPreferences
 */
class SPUtils private constructor(private val sp: SharedPreferences) {

    /**
     * A missing key returns defaultValue. The elvis operator also covers a null from the platform
     * call.
     */
    fun getString(key: String, defaultValue: String = ""): String = sp.getString(key, defaultValue) ?: defaultValue

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = sp.getBoolean(key, defaultValue)

    /**
     * apply writes to disk in the background. A read right after already sees the new value.
     */
    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance() = SPUtils(JDApplication.CONTEXT.getSharedPreferences("sp_utils", Context.MODE_PRIVATE))
    }
}
