/*
 * Deletes the budget with the target's id on the server, and on code 200 asks the activity to
 * reload its budgets.
 */
package com.cytaria.accounting.easy.ui.home

import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD

suspend  fun deleteBudgetTask(outer: BudgetDeleteTarget){
	try {

		val mEasyService = EasyRetrofitClientJD(1).service

		val deleteBudget = mEasyService.deleteBudget(outer.id)
		// Dismissed before the code check, so the dialog closes on every reply; the catch block
		// dismisses it for thrown errors.
		outer.activity.dismissProgressDialog()
		if (deleteBudget.code == 200) {
			outer.activity.requestBudget(false)
		} else {
			if (
				ToastUtils.handleCode(
					deleteBudget.code,
					deleteBudget.message
				)
			) {
				ToastUtils.logout(outer.activity)
			} else ToastUtils.showToast(deleteBudget.message)
		}
	} catch (e: Exception) {
		outer.activity.dismissProgressDialog()
		ToastUtils.showToast(e.toString())
	}
}
