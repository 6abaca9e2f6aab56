/*
 * Request carrying a single nullable login token.
 */
package com.cytaria.accounting.easy.bean

class MobileOneClickAuthRequest {

    var loginToken: String? = null

}
