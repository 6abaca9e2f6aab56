// BaseRecyclerViewAdapterHelper's section adapter under the name the bill lists use, whose day
// header is bound by bindDailySummary; it hands on to the real BaseSectionQuickAdapter.
package app.base.adapter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseSectionAdapter<T : SectionEntity, VH : BaseViewHolder>(
    sectionHeadResId: Int,
    layoutResId: Int,
    data: MutableList<T>?
) : BaseSectionQuickAdapter<T, VH>(sectionHeadResId, layoutResId, data) {
    abstract fun bindDailySummary(helper: VH, item: T)

    override fun convertHeader(helper: VH, item: T) = bindDailySummary(helper, item)
}
