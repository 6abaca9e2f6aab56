/*
 * Serializable wrapper for a list of local bills, each with type, name, BigDecimal amount, remarks
 * and date string.
 */
package com.cytaria.accounting.easy.bean

import java.io.Serializable

class AllLocalBillCommitBean: Serializable {

    var userAccountBooks: MutableList<UserAccount>? = null

    class UserAccount{

        var billType: Int? = null

        var billName: String? = ""

        var billAmount: java.math.BigDecimal? = null

        var remarks: String? = ""

        var billDate: String? = ""
    }
}
