/*
 * Confirm action of a hint dialog that deletes the target budget on the server and, on success,
 * resets the activity's budget summary views to zero. It first logs an analytics event. If the
 * network is available, it runs the request in a main-dispatcher coroutine. Otherwise it only
 * dismisses the progress dialog and shows a fixed toast. Reply codes and exceptions are handled
 * the same way as in deleteBudgetTask.
 */
package com.cytaria.accounting.easy.ui.home

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.phone.dialog.HintDialog
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.view.CirclePgBar
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.cytaria.accounting.easy.util.ViewUtils

class EditPopupSureCallback constructor(
	private val outer: BudgetDeleteTarget):HintDialog.SureListener {
	override fun sure() {
		MobclickAgent.onEvent(
			outer.activity,
			"deleteAllBudget"
		)
		if (isInternetAvailable()) {
			// The job is stored in the activity's launch3 field, so the activity keeps a handle to
			// it.
			outer.activity.launch3 = CoroutineScope(Dispatchers.Main).launch {
				try {
					val mEasyService = EasyRetrofitClientJD(1).service
					val deleteBudget = mEasyService.deleteBudget(outer.id)
					// Closing the dialog before checking the code covers both success and error
					// replies.
					outer.activity.dismissProgressDialog()
					if (deleteBudget.code == 200) {
						// Besides requesting a reload, the views are reset here: budget, expense
						// and residue show 0, the percent shows 0%, and the ring progress is set
						// to 0.
						outer.activity.requestBudget(false)
						outer.activity
							.findViewById<LinearLayout>(R.id.ll_no_exceed).visibility =
							View.VISIBLE
						outer.activity.findViewById<TextView>(R.id.tv_exceed).visibility =
							View.GONE
						outer.activity.findViewById<TextView>(R.id.tv_budget).text = "0"
						outer.activity.findViewById<TextView>(R.id.tv_expend).text = "0"
						outer.activity.findViewById<TextView>(R.id.tv_percent).text = "0%"
						val circlePgBar =
							outer.activity.findViewById<CirclePgBar>(R.id.circle_pgbar)
						circlePgBar.setProgress(
							0,
							false
						)
						outer.activity.findViewById<TextView>(R.id.tv_residue).text = "0"
						// The residue text also gets a fixed color, so any earlier color does not
						// stay.
						ViewUtils.setTextColor(
							outer.activity.findViewById<TextView>(R.id.tv_residue),
							Color.parseColor("#383838")
						)
					} else {
						// A true result from handleCode leads to logout; otherwise the server's
						// message is shown as a toast.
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
		} else {
			outer.activity.dismissProgressDialog()
			ToastUtils.showToast("网络连接失败")
		}
	}
}
