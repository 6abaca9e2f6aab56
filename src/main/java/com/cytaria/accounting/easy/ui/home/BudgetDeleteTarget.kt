package com.cytaria.accounting.easy.ui.home

/**
 * 预算操作弹框里删除按钮的处理者：所在的预算页面和要删除的预算
 */
interface BudgetDeleteTarget {
    val activity: BudgetJDActivity
    /**
     * The id of the budget that the delete button acts on.
     */
    val id: Long
}
