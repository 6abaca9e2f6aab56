/*
 * Open load-more module with fixed answers: load more is reported as disabled and the status as
 * Loading. The setters, completion, binding and reset calls take no action, so no order of calls
 * is needed.
 */
package app.adapter.base

import app.adapter.loadmore.LoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class LoadMoreModule {

    fun isEnableLoadMore(): Boolean {
        return false
    }

    fun getLoadMoreStatus():LoadMoreStatus{
        return LoadMoreStatus.Loading
    }

    fun setPreLoadNumber(prevLoadNumber: Int) {
    }

   fun getLoadMoreView(): LoadMoreView{
        // Each call builds a new view, so two calls never return the same instance.
        return LoadMoreView(0,"")
    }

    fun loadMoreComplete() {
    }

    fun bindLoadMore(holder: BaseViewHolder) {
    }

    fun reset() {
    }
}
