/*
 * Shows a yes/no confirmation layout on top of BaseDialog and forwards the two button taps to an
 * optional OnConfirmListener. The click handlers read listener at tap time, so a listener set
 * after initView still takes effect.
 */
package app.phone.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.cytaria.accounting.easy.R

/**
 * 确认弹框
 */
class ConfirmDialog(context: Context) : BaseDialog(context) {
    private val layoutId: Int = R.layout.dialog_confirm

    private var listener :OnConfirmListener? = null

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getTopView(): Nothing? {
        return null
    }

    override fun getBottomView(): Nothing? {
        return null
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Tapping outside closes the dialog; neither button handler calls dismiss itself.
        setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.tv_no).setOnClickListener {
            listener?.onNo()
        }

        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            listener?.onYes()
        }
    }

    interface OnConfirmListener {
        fun onNo()
        fun onYes()
    }
}
