/*
 * Response envelope whose apiData() returns data only when code is 200 and otherwise throws
 * JDApiException.
 */
package com.cytaria.accounting.easy.api

/**
 *
 * code : 200
 * message :
 * data : ""
 */
data class JDApiResult<T>(val code: Int, val message: String, val data: T?) {
    fun apiData(): T? {
        if (code != 200) throw JDApiException(code, message)
        return data
    }
}
