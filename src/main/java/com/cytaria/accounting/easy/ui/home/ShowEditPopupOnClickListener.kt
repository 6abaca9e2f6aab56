/*
 * Handles the delete button in the budget edit popup, for either the total budget or a single
 * category budget. For the total (isSum), it closes the popup and asks for confirmation with
 * HintDialog, passing this object to EditPopupSureCallback as the confirm action. For a category,
 * it records an analytics event and, if the network is up, runs deleteBudgetTask on the main
 * thread with this object as the BudgetDeleteTarget. The resulting Job is kept in
 * activity.launch3.
 */
package com.cytaria.accounting.easy.ui.home

import android.view.View
import android.widget.PopupWindow

import app.phone.dialog.HintDialog
import com.cytaria.accounting.easy.ui.home.BudgetJDActivity as BudgetEasyActivity
import com.cytaria.accounting.easy.ui.home.EditPopupSureCallback as DeleteAllBudgetCallback
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 预算编辑弹窗中删除按钮的点击事件
 */
class ShowEditPopupOnClickListener(
    override val activity: BudgetEasyActivity,
    val isSum: Boolean,
    val popupWindow: PopupWindow,
    override val id: Long
) : View.OnClickListener, BudgetDeleteTarget {
    override fun onClick(v: View?) {
        if (isSum) {
            popupWindow.dismiss()
            val confirmDialog = HintDialog(activity, "清除总预算将同时为您清除所有的分类预算。")
            confirmDialog.sureListener = DeleteAllBudgetCallback(this)
            confirmDialog.show()
        } else {
            MobclickAgent.onEvent(activity, "deleteTypeBudget")
            // When offline, no task starts; the progress dialog is dismissed and a network-failure
            // toast is shown instead.
            if (isInternetAvailable()) {
                activity.launch3 = CoroutineScope(Dispatchers.Main).launch { deleteBudgetTask(this@ShowEditPopupOnClickListener) }
            } else {
                activity.dismissProgressDialog()
                ToastUtils.show("网络连接失败")
            }
            // In the category branch the popup closes either way, after the task has been launched
            // or the toast shown.
            popupWindow.dismiss()
        }
    }
}
