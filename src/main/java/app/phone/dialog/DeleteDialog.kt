/*
 * Confirmation dialog drawn at 80% of the width. Tapping delete calls the optional DeleteListener
 * and then dismisses, while cancel only dismisses.
 */
package app.phone.dialog

import android.app.Activity
import android.widget.TextView
import com.cytaria.accounting.easy.R

class DeleteDialog(activity: Activity) : BaseDialog(activity) {

    var deleteListener:DeleteListener?= null

    override fun initViews() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener{ dismiss() }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener {
            // deleteListener is nullable, so with no listener set, a delete tap only closes the
            // dialog.
            deleteListener?.delete()
            dismiss();
        }
    }

    fun setOnDeleteClickListener(onDeleteClickListence: DeleteListener) {
        deleteListener = onDeleteClickListence
    }

    override fun getWidthRatio(): Float {
       return 0.8f
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_my_delete
    }

    override fun getSubtitle(): Nothing? {
       return null
    }

    override fun getExtraView(): Nothing? {
        return null
    }

    interface DeleteListener{
        fun delete()
    }
}
