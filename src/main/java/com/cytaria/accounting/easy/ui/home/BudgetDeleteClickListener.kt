/*
 * Handles a tap on a budget's delete option. For the total budget it closes the popup and asks for
 * confirmation through a HintDialog, whose confirm callback wraps this listener. For a category
 * budget it logs an analytics event and, when online, runs deleteBudgetTask with this listener as
 * the BudgetDeleteTarget, which supplies the activity and budget id.
 */
package com.cytaria.accounting.easy.ui.home

import android.view.View
import android.widget.PopupWindow
import app.phone.dialog.HintDialog
import com.cytaria.accounting.easy.ui.home.EditPopupSureCallback as ClearAllBudgetListener
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BudgetDeleteClickListener(override val activity: BudgetJDActivity, val isSum: Boolean, val popupWindow: PopupWindow, override val id: Long) : View.OnClickListener, BudgetDeleteTarget {
    override fun onClick(view: View?) {
        if (isSum) {
            popupWindow.dismiss()
            val dialog = HintDialog(activity, "清除总预算将同时为您清除所有的分类预算。")
            dialog.sureListener = ClearAllBudgetListener(this)
            dialog.show()
        } else {
            MobclickAgent.onEvent(activity, "deleteTypeBudget")
            if (isInternetAvailable()) {
                // The job is stored on the activity so it can track the request. deleteBudgetTask
                // runs off the main thread on Dispatchers.IO.
                activity.launch3 = CoroutineScope(Dispatchers.IO).launch { deleteBudgetTask(this@BudgetDeleteClickListener) }
            } else {
                // Offline, no request is made: the activity's progress dialog is dismissed and a
                // toast reports the connection failure.
                activity.dismissProgressDialog()
                ToastUtils.showShort("网络连接失败")
            }
            // Reached in both network branches, so the popup closes whether or not the request was
            // started.
            popupWindow.dismiss()
        }
    }
}
