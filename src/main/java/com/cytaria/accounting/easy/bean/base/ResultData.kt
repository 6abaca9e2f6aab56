/*
 * Models an outcome as success with optional data, or failure carrying either an exception or a
 * plain message.
 */
package com.cytaria.accounting.easy.bean.base

sealed class ResultData<out T: Any?> {

    data class Success<out T : Any?> constructor(val data: T? = null) : ResultData<T>()
    data class Error(val exception: Exception) : ResultData<Nothing>()
    data class ErrorMessage(val message: String) : ResultData<Nothing>()

    /**
     * ErrorMessage prints only its bare message, unlike the bracketed forms of the other two
     * cases.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> this.message
        }
    }
}
