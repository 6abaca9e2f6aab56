package com.cytaria.accounting.easy.util

object StringUtils {
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty()

    /** One CSV field: empty for none, quoted (inner quotes doubled) when it holds a comma, quote or line break. */
    fun csvField(text: String?): String = when {
        text == null -> ""
        // For example, a"b,c becomes "a""b,c" with the outer quotes added. Null becomes an empty
        // field.
        text.any { it == ',' || it == '"' || it == '\n' || it == '\r' } -> "\"" + text.replace("\"", "\"\"") + "\""
        else -> text
    }
}

object ObjectUtils {
    fun isNotEmpty(text: String?): Boolean = !text.isNullOrEmpty()
}
