/*
 * Budget request whose amount is a BigDecimal, with every field nullable and null by default.
 */
package com.cytaria.accounting.easy.bean

class CreateBudgetBean {

    var id  : Long ?= null

    var budgetName  : String ?= null

    var budgetAmount : java.math.BigDecimal ?= null

    var budgetType : Int ?= null

    var yearMonthPeriod  : String ?= null
}
