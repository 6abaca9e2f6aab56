package com.cytaria.accounting.easy.util

import com.tencent.mmkv.MMKV

/**
 * MMKV 的默认实例：手机号、协议地址、渠道和权限弹框记录
 */
object MmkvUtil {
    /**
     * The default instance is fetched on every access, so MMKV has to be initialized before the
     * first call.
     */
    private val kv: MMKV get() = MMKV.defaultMMKV()

    fun set(key: String, value: String?) = kv.encode(key, value)

    fun set(key: String, value: Long) = kv.encode(key, value)

    fun set(key: String, value: Boolean) = kv.encode(key, value)

    /**
     * A missing key reads as "", 0 or false, the same as those stored values.
     */
    fun getString(key: String): String = kv.decodeString(key, "") ?: ""

    fun getLong(key: String): Long = kv.decodeLong(key, 0L)

    fun getBoolean(key: String): Boolean = kv.decodeBool(key, false)
}
