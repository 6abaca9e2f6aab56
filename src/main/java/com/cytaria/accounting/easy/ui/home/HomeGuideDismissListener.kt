/*
 * Dismiss callback for the home guide view; closing the guide runs no code.
 */
package com.cytaria.accounting.easy.ui.home

import com.cytaria.accounting.easy.ui.guide.GuideView as JDGuideView

/**
 * 功能：首页引导关闭监听，不做处理
 */
object HomeGuideDismissListener : JDGuideView.OnDismissListener {
    override fun dismiss() {
    }
}
