package com.cytaria.accounting.easy.util

object AppSizeUtils {
    /** 服务端版本号比当前版本新时返回 true，逐段按数字比较，如 1.10.0 比 1.9.9 新 */
    fun isUpdata(current: String, server: String): Boolean {
        // Non-numeric segments count as 0, and so do missing trailing segments. So "1.2" equals
        // "1.2.0", and the result is false.
        val a = current.split(".").map { it.toIntOrNull() ?: 0 }
        val b = server.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}
