package com.cytaria.accounting.easy.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给每个请求加上公共请求头（设备、版本、渠道、token 等）；接口自己带的同名请求头优先
 */
class JDHttpCommonInterceptor(private val headers: Map<String, Any>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        for ((name, value) in headers) {
            // An existing header with the same name is never overwritten. Values are sent using
            // toString.
            if (request.header(name) == null) builder.header(name, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
