package com.cytaria.accounting.easy.api

//是否测试模式
const val IS_DEBUG = false

//测试服务器地址
const val debugUrl = "http://t-app-api.billing.example/"

/**
 * This is the only hostType that getHost maps to a URL, namely newUrl.
 */
const val NEW_URL = 1
//正式服务器地址
const val newUrl = "http://app-api.billing.example/"

// An unknown host type leaves host unset and throws on return
fun getHost(hostType: Int): String {
    lateinit var host: String
    when (hostType) {
        NEW_URL -> {
            host = newUrl
        }
    }
    // For any other hostType, this read throws UninitializedPropertyAccessException.
    return host
}
