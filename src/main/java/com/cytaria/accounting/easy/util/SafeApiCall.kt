package com.cytaria.accounting.easy.util

import com.cytaria.accounting.easy.bean.base.ResultData

/**
 * 网络请求出错（断网、超时、解析失败）时返回 ResultData.Error，而不是把异常抛给调用方
 */
suspend fun <T : Any?> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> = try {
    call()
} catch (e: Exception) {
    ResultData.Error(e)
}
