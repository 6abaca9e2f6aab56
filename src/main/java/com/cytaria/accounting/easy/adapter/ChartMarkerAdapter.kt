package com.cytaria.accounting.easy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.SingleBillBean

/**
 * 图表上一个点（一天或一个月）里的账目：分类和金额
 */
class ChartMarkerAdapter : BaseQuickAdapter<SingleBillBean, BaseViewHolder>(R.layout.item_chart_marker) {
    /**
     * billAmount is shown as the text the bean holds. No formatting or sign is added.
     */
    override fun convert(holder: BaseViewHolder, item: SingleBillBean) {
        holder.setText(R.id.tv_name, item.billName)
        holder.setText(R.id.tv_amount, item.billAmount)
    }
}
