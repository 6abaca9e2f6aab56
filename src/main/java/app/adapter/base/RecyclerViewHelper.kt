/*
 * Open helper whose attachTo and bind keep no reference to the given view or holder; bind also
 * accepts null.
 */
package app.adapter.base

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class RecyclerViewHelper {
    fun attachTo(view: RecyclerView) {
    }

    fun bind(holder: BaseViewHolder?) {
    }
}
