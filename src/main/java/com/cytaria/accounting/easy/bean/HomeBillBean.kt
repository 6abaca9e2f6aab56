package com.cytaria.accounting.easy.bean

import java.io.Serializable

/**
 * 月账单：月收支合计、前后有账目的月份和按天分组的账目
 */
class HomeBillBean : Serializable {
    /**
     * The totals are strings that default to "0". Parse them before doing any arithmetic.
     */
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    val lastMonth: String? = null
    val nextMonth: String? = null
    /**
     * May be null when absent from the response. Treat it like an empty list.
     */
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null

    class DailyBillDetail : Serializable {
        var id: Long = 0L
        var billDate: String? = null
        var weekFlag: String? = null
        var incomeAmount: String = "0"
        var expenditureAmount: String = "0"
        var userAccountBooks: MutableList<UserAccountBook>? = null

        class UserAccountBook : Serializable {
            var id: Long = 0L
            var dailyBillId: Long = 0L
            var billType: Int? = null
            var billTypeName: String? = null
            var billName: String? = null
            var billAmount: String = "0"
            var billDate: String? = null
            var remarks: String? = null
        }
    }
}
