package com.cytaria.accounting.easy.bean

/**
 * 年账单：年收支合计、结余和每月一行
 */
class YearBill {
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    var totalBalance: String = "0"
    /**
     * Null when the response has no list. YearBillAdapter shows one YearBillList per row.
     */
    var yearBillList: MutableList<YearBillList>? = null

    class YearBillList {
        var month: String? = null
        var incomeAmount: String? = null
        var expenditureAmount: String? = null
        var balance: String? = null
        var lastMonthBalance: String? = null
    }
}
