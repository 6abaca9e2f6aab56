/*
 * Unchecked exception that carries the server's non-200 code and message, thrown by
 * JDApiResult.apiData.
 */
package com.cytaria.accounting.easy.api

class JDApiException(code: Int, message: String) : RuntimeException() {
    override var message: String = message
    var code: Int = code
}
