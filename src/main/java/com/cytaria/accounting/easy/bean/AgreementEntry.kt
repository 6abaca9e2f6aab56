/*
 * Holds nullable privacy protocol link fields: type, channel, source and URL.
 */
package com.cytaria.accounting.easy.bean

/**
 *隐私跳转实体类
 */

class AgreementEntry {

    var protocolType: Int? = null

    var channel: String? = null

    var appSource: String? = null

    var  protocolUrl: String? = null
}
