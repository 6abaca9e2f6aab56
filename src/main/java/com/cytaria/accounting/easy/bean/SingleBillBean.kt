package com.cytaria.accounting.easy.bean

import java.io.Serializable

/**
 * 一笔账目：新增、修改和账目详情列表都用它，billType 1 为收入，2 为支出
 */
class SingleBillBean : Serializable {
    var id: Long = 0L
    var billType: Int? = null
    var billName: String? = null
    /**
     * The amount is kept as text, so no floating-point rounding happens here.
     */
    var billAmount: String? = null
    var billDate: String? = null
    var remarks: String? = null
}
