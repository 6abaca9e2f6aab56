package com.cytaria.accounting.easy.util

object StringUtils {
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()
}

object ObjectUtils {
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
