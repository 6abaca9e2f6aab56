package app.phone.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

/**
 * 弹框基类：加载 getLayoutId 的布局，宽度为屏幕宽度乘 getWidthRatio，背景变暗 getDimAmount，
 * 然后调用 initView / initViews；各 getXxxView 供子类声明附加视图，本类不使用
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    abstract fun getLayoutId(): Int

    open fun initView() {}
    open fun initViews() {}
    open fun getDimAmount(): Float = 0.5f
    open fun getWidthRatio(): Float = 0.8f
    open fun getTopView(): View? = null
    open fun getBottomView(): View? = null
    open fun getSubtitle(): View? = null
    open fun getExtraView(): View? = null
    open fun getDefaultView(): View? = null
    open fun getFooterView(): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.apply {
            // Clears the default window background so that only the layout's own drawing is
            // visible.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The width is a fraction of the screen: 1080 px at the default 0.8 gives 864 px. The
            // height follows the content.
            setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            setDimAmount(getDimAmount())
        }
        // initView runs before initViews, and both run after the window has been sized.
        initView()
        initViews()
    }
}
