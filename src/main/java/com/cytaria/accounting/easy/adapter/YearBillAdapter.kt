package com.cytaria.accounting.easy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.YearBill

/**
 * 年账单里的一个月：月份、收入、支出、结余
 */
class YearBillAdapter : BaseQuickAdapter<YearBill.YearBillList, BaseViewHolder>(R.layout.item_year_bill) {
    /**
     * All four values are the strings as received. No arithmetic is done here, and balance is not
     * recomputed.
     */
    override fun convert(holder: BaseViewHolder, item: YearBill.YearBillList) {
        holder.setText(R.id.tv_month, item.month)
        holder.setText(R.id.tv_income, item.incomeAmount)
        holder.setText(R.id.tv_expend, item.expenditureAmount)
        holder.setText(R.id.tv_balance, item.balance)
    }
}
