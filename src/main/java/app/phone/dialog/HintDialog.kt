/*
 * Shows the message passed at construction in tv_hint at 80% width. The sure button calls the
 * optional SureListener and then dismisses.
 */
package app.phone.dialog

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.accounting.easy.R

class HintDialog(activity: Activity,hint:String) : BaseDialog(activity) {

    /**
     * Copied from the constructor argument in init and read when initViews fills tv_hint.
     */
    private var hint = ""

    init {
        this.hint = hint
    }

    var sureListener:SureListener? = null


    override fun initViews() {
       val tv_hint = findViewById<TextView>(R.id.tv_hint)
        tv_hint.text = hint
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            sureListener?.sure()
            dismiss()
        }
        // The close icon dismisses without calling sureListener, so listeners only hear about
        // confirmations.
        findViewById<ImageView>(R.id.iv_clo).setOnClickListener { dismiss() }


    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun getLayoutId(): Int {
       return R.layout.dialog_my_hint
    }

    override fun getSubtitle(): Nothing? {
       return null
    }

    override fun getExtraView(): Nothing? {
        return null
    }


    interface SureListener{
        fun sure()
    }
}
