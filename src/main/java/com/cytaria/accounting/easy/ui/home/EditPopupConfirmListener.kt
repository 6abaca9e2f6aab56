/*
 * Click handler that passes a budget type's name to the activity, closes the edit popup and opens
 * the append popup with the given title, type, id and amount.
 */
package com.cytaria.accounting.easy.ui.home

import android.view.View
import android.widget.PopupWindow

class EditPopupConfirmListener constructor(
	private val activity: BudgetJDActivity,
	private val typeName: String,
	private val popupWindow: PopupWindow,
	private val title: String,
	private val budgetType: Int,
	private val id: Long,
	private val typeAmount: String
): View.OnClickListener {
	override fun onClick(v: View?) {
		activity.setBillName(typeName)
		popupWindow.dismiss()
		activity.showAppendPopup(
			title, budgetType, id, false, true,typeAmount
		)
	}
}
