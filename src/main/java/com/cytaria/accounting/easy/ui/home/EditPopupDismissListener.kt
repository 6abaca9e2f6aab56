/*
 * Click handler that only closes the popup window it was given.
 */
package com.cytaria.accounting.easy.ui.home

import android.view.View
import android.widget.PopupWindow

class EditPopupDismissListener constructor(
	private val popupWindow:PopupWindow
):View.OnClickListener {
	override fun onClick(v: View?) {
		popupWindow.dismiss()
	}
}
