package com.cytaria.accounting.easy.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.bean.ClockBean

/**
 * 记账提醒时间列表
 */
class ClockAdapter : BaseQuickAdapter<ClockBean, BaseViewHolder>(R.layout.item_clock) {
    /**
     * Each row shows only the time text exactly as stored in the bean.
     */
    override fun convert(holder: BaseViewHolder, item: ClockBean) {
        holder.setText(R.id.tv_time, item.time)
    }
}
