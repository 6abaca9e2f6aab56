package com.cytaria.accounting.easy.bean

/**
 * 搜索结果：一天一组，带当天收支和命中的账目
 */
class SearchBillBean {
    var billDate: String? = null
    var weekFlag: String? = null
    var incomeAmount: String = "0"
    var expenditureAmount: String = "0"
    /**
     * When null or empty, SearchJDActivity adds only the day header for this day.
     */
    var userAccountBooks: MutableList<UserAccountBook>? = null

    class UserAccountBook {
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
