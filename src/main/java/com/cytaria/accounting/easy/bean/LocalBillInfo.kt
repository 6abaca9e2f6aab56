/*
 * Serializable pairing of a date string with an optional HomeBillBean.
 */
package com.cytaria.accounting.easy.bean

import java.io.Serializable

class LocalBillInfo: Serializable {

    var date: String = ""
    var homeBillBean: HomeBillBean? = null

}
