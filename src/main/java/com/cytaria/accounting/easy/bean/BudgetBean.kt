/*
 * Holds one budget's state; amount strings default to "0", with the balance given as percentage
 * text, numeric ratio and an overspending flag.
 */
package com.cytaria.accounting.easy.bean

class BudgetBean {
    var id : Long = 0L
    var budgetName : String ?= null
    var budgetAmount : String?="0"
    var budgetType : Int ?= null
    var budgetBalanceAmount : String?="0"
    var budgetBalancePercentage : String ?= null
    var budgetBalanceRatio : Double? = null
    var expendAmount : String?="0"
    var overspendingFlag : Boolean? = null
}
