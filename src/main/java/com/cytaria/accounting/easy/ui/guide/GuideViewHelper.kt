package com.cytaria.accounting.easy.ui.guide

import android.graphics.Rect
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity

/**
 * 依次介绍页面上的几个控件：addView 加入要介绍的控件（index 选说明文字），listenter 让点击遮罩进入下一步，
 * 全部看完后回调 dismiss 设置的监听
 */
class GuideViewHelper(private val activity: FragmentActivity?) {
    private val steps = ArrayList<Pair<Int, Int>>()
    private var tapToContinue = false
    private var onDismiss: GuideView.OnDismissListener? = null

    fun addView(viewId: Int, index: Int) = apply { steps.add(viewId to index) }

    fun listenter() = apply { tapToContinue = true }

    fun dismiss(listener: GuideView.OnDismissListener) = apply { onDismiss = listener }

    fun show() {
        val decor = activity?.window?.decorView as? ViewGroup ?: return
        // Posted so that layout has run and getGlobalVisibleRect returns real bounds.
        decor.post { showStep(decor, 0) }
    }

    private fun showStep(decor: ViewGroup, step: Int) {
        if (step >= steps.size) {
            onDismiss?.dismiss()
            return
        }
        val (viewId, index) = steps[step]
        val target = Rect()
        // If the view is not found, target stays an empty rect and no hole is cut.
        activity?.findViewById<android.view.View>(viewId)?.getGlobalVisibleRect(target)
        // An index outside TIPS shows an empty tip instead of throwing.
        val guide = GuideView(decor.context, target, TIPS.getOrElse(index) { "" })
        // Without listenter() the guide has no click handler, so this class never moves past the
        // first step or calls the dismiss listener.
        if (tapToContinue) {
            guide.setOnClickListener {
                decor.removeView(guide)
                showStep(decor, step + 1)
            }
        }
        decor.addView(guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        private val TIPS = arrayOf("点这里查看每月和全年的账单", "点这里记一笔")
    }
}
