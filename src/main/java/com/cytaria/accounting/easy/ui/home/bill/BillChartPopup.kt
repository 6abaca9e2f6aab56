/*
 * Loads bill details for a tapped point on the line chart, fills the activity's marker adapter and
 * amount label, then shows the activity's popup above that point. The popup is measured first,
 * because its width decides both the arrow's left margin and the popup's x offset. One of three
 * cases is chosen: the point is near the right edge, near the left edge, or neither. Unless isLong
 * is true, the popup closes itself after two seconds, and a failed response either sends the user
 * to login or shows its message.
 */
package com.cytaria.accounting.easy.ui.home.bill

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.ui.home.bill.BillChartJDActivity as BillChartDetailsJDActivity

suspend fun showChartPopup(
    activity: BillChartDetailsJDActivity,
    map: MutableMap<String, Any>,
    tvAmount: TextView,
    amount: String,
    x: Int,
    ivBottom: ImageView,
    view: View,
    y: Int,
    isLong: Boolean
) {
    // Any exception from the request or the view work is caught and shown as a toast.
    try {
        val retrofitApi = EasyRetrofitClientJD(1).service
        val result = retrofitApi.getBillDetails(map)
        if (result.code == 200) {
            // statisticsMode 3 picks the monthly wording and other modes the daily wording;
            // billType 1 picks the income label and any other value the expense label.
            var tvJrsr = if (activity.statisticsMode == 3) {
                if (activity.billType == 1) "当月总收入：" else "当月总支出："
            } else {
                if (activity.billType == 1) "当日总收入：" else "当日总支出："
            }
            tvAmount.text = tvJrsr + amount
            // jDChartMarkerAapter and popupWindow are force-unwrapped, so the activity must create
            // them before calling this.
            activity.jDChartMarkerAapter!!.setNewInstance(result.data?.toMutableList())
            activity.jDChartMarkerAapter!!.notifyDataSetChanged()
            val dm = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels
            val location = IntArray(2) //获取在整个屏幕内的绝对坐标
            // location holds the chart's top-left screen position, so x and y are offsets inside
            // the chart.
            activity.findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
            // The popup must be measured before positioning, because its width and height decide
            // where it is placed.
            // 测量弹窗内容
            activity.popupWindow!!.contentView.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )
            // 标签的高
            val measuredHeight = activity.popupWindow!!.contentView.measuredHeight
            // 标签的宽
            var measuredWidth = activity.popupWindow!!.contentView.measuredWidth
            //箭头的宽度
            val arrowWidth = activity.dp2px(21f)
            //折线图右边 数据不完全显示的情况处理
            if (x + measuredWidth > screenWidth) {
                // With screenWidth 1080, x 1000, measuredWidth 300 and arrowWidth 60, show is 300
                // - (1080 - 1000 - 60) = 280, which puts the arrow near the popup's right end.
                val show = measuredWidth - (screenWidth - x - arrowWidth)
                val arrowLayoutParams = ivBottom.layoutParams as LinearLayout.LayoutParams
                arrowLayoutParams.setMargins(show, 0, 0, 0)
                ivBottom.layoutParams = arrowLayoutParams
                activity.popupWindow!!.showAtLocation(
                    view,
                    Gravity.NO_GRAVITY,
                    location[0] + x - 10,
                    location[1] + y - measuredHeight
                )
            } else {
                //折线图左边数据不完全显示的情况处理
                if (x + arrowWidth - measuredWidth / 2 < 0) {
                    val show = x + arrowWidth
                    val arrowLayoutParams = ivBottom.layoutParams as LinearLayout.LayoutParams
                    arrowLayoutParams.setMargins(show, 0, 0, 0)
                    ivBottom.layoutParams = arrowLayoutParams
                    activity.popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - show,
                        location[1] + y - measuredHeight
                    )

                } else {
                    //正常情况
                    val show = measuredWidth / 2
                    val arrowLayoutParams = ivBottom.layoutParams as LinearLayout.LayoutParams
                    arrowLayoutParams.setMargins(show, 0, 0, 0)
                    ivBottom.layoutParams = arrowLayoutParams
                    // Subtracting measuredHeight places the popup's bottom at the point's y.
                    activity.popupWindow!!.showAtLocation(
                        view,
                        Gravity.NO_GRAVITY,
                        location[0] + x - 10 - show,
                        location[1] + y - measuredHeight
                    )
                }
            }
            // The 2000 ms check only dismisses a popup that is still showing, because the user may
            // already have closed it.
            if (!isLong) {
                view.postDelayed(Runnable {
                    if (activity.popupWindow != null && activity.popupWindow!!.isShowing) {
                        activity.popupWindow!!.dismiss()
                    }
                }, 2000)
            }
        } else {
            // An invalid token leads to the login screen; any other error code shows the server
            // message.
            if (ToastUtils.isTokenInvalid(result.code, result.message)) {
                ToastUtils.toLogin(activity)
            } else {
                ToastUtils.showToast(result.message)
            }
        }
    } catch (e: Exception) {
        ToastUtils.showToast(e.toString())
    }
}
