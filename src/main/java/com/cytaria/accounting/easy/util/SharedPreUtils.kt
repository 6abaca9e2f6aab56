package com.cytaria.accounting.easy.util

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.accounting.easy.app.JDApplication
import com.cytaria.accounting.easy.bean.ClockBean
import com.cytaria.accounting.easy.bean.LocalBillInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * 本地数据：未登录时记的账（billInfoList）、提醒时间（timeList）和隐私密码等设置，退出登录时整体清空
 */
class SharedPreUtils private constructor(private val sp: SharedPreferences) {

    /**
     * Any type other than Boolean, Int, Long or Float is stored as toString(). A Double, for
     * example, reads back only as a String.
     */
    fun setParam(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * The type of defaultValue picks the getter and must match the stored type. An Int stored
     * under a key and read with 0L throws ClassCastException.
     */
    fun getParam(key: String, defaultValue: Any): Any = when (defaultValue) {
        is Boolean -> sp.getBoolean(key, defaultValue)
        is Int -> sp.getInt(key, defaultValue)
        is Long -> sp.getLong(key, defaultValue)
        is Float -> sp.getFloat(key, defaultValue)
        else -> sp.getString(key, defaultValue.toString())!!
    }

    /**
     * Null when the key was never written. A stored empty list reads back empty, not null.
     */
    fun getDataList(key: String): MutableList<LocalBillInfo>? = read(key, object : TypeToken<MutableList<LocalBillInfo>>() {})

    fun setDataList(key: String, list: List<LocalBillInfo>) = sp.edit().putString(key, Gson().toJson(list)).apply()

    fun getDataTimeList(key: String): ArrayList<ClockBean> = read(key, object : TypeToken<ArrayList<ClockBean>>() {}) ?: ArrayList()

    fun setDataTimeList(key: String, list: ArrayList<ClockBean>) = sp.edit().putString(key, Gson().toJson(list)).apply()

    /**
     * Removes every key in share_data at once, including the bills, reminder times and password
     * settings.
     */
    fun clearAllData() = sp.edit().clear().apply()

    /**
     * The anonymous TypeToken keeps the generic type, so Gson builds LocalBillInfo or ClockBean
     * objects rather than maps. Malformed JSON throws JsonSyntaxException.
     */
    private fun <T> read(key: String, type: TypeToken<T>): T? = sp.getString(key, null)?.let { Gson().fromJson(it, type.type) }

    companion object {
        @JvmStatic
        fun getInstance() = SharedPreUtils(JDApplication.CONTEXT.getSharedPreferences("share_data", Context.MODE_PRIVATE))
    }
}
