/*
 * Handles guide dismissal by doing nothing, because dismiss() is empty.
 */
package com.cytaria.accounting.easy.ui.home

import com.cytaria.accounting.easy.ui.guide.GuideView

object HomeEasyGuideDismissListener : GuideView.OnDismissListener {
    override fun dismiss() {
    }


}
