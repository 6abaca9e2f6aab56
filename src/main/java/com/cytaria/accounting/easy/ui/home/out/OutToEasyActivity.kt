/*
 * Exports the user's bills for a chosen date range to a CSV file and opens it. The two date
 * TextViews are the shared state: the date dialogs write into them, and verifyTime, the confirm
 * handler and requestDate all read and parse their text as yyyy-MM-dd. Tapping a date row creates
 * a DateSelectDialog, and setDialog then wires its listener back to that row's TextView. Confirm
 * repeats the range checks and stops on failure. Otherwise requestDate fetches the records in a
 * coroutine, writes the CSV and opens it.
 */
package com.cytaria.accounting.easy.ui.home.out

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD as EasyRetrofitClient
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.DateUtil
import com.cytaria.accounting.easy.util.FileUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.ShareFile
import com.cytaria.accounting.easy.util.StringUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.ToastUtils

import java.io.File
import java.io.FileWriter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import app.phone.dialog.DateDialog as DateSelectDialog

/*
 *账单导出页面
 */
class OutToEasyActivity : BaseEasyActivity() {

    /**
     * Holds the most recently started export job so onDestroy can cancel it.
     */
    private var launch: Job? = null

    /**
     * The dialog currently open; setDialog and its listener reach it through this field, so it
     * must be assigned before setDialog runs.
     */
    var dateDialog: DateSelectDialog? = null

    override fun setLayoutId(): Int {
        // 布局资源 id
        return 2131427374
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<View>(R.id.rl_top) as ConstraintLayout)
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Both defaults use the yyyy-MM-dd pattern that later parsing expects, so the shown text
        // must keep that format.
        findViewById<TextView>(R.id.tv_start_time).text = formatter.format(DateUtil.appendTime(Date(System.currentTimeMillis()), -30))
        findViewById<TextView>(R.id.tv_end_time).text = formatter.format(Date(System.currentTimeMillis()))
    }

    override fun initData() {
        RxUtils.doubleClick(findViewById<View>(R.id.cl_start) as ConstraintLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Seeded with the field's current text so the picker opens on the date already
                // shown.
                dateDialog = DateSelectDialog(
                    this@OutToEasyActivity, findViewById<TextView>(R.id.tv_start_time).text.toString()
                )
                dateDialog!!.window!!
                    .setGravity(Gravity.BOTTOM)
                // Binds the picked value to the start field; this relies on dateDialog having been
                // assigned just above.
                setDialog(findViewById(R.id.tv_start_time))
                dateDialog!!.show()
            }
        })

        RxUtils.doubleClick(findViewById<View>(R.id.cl_end) as ConstraintLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                dateDialog = DateSelectDialog(this@OutToEasyActivity, findViewById<TextView>(R.id.tv_end_time).text.toString())
                dateDialog!!.window!!
                    .setGravity(Gravity.BOTTOM)
                // Same binding as the start row, but the result lands in the end field.
                setDialog(findViewById(R.id.tv_end_time))
                dateDialog!!.show()
            }
        })

        RxUtils.doubleClick(findViewById<View>(R.id.iv_back) as ImageView, object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        RxUtils.doubleClick(findViewById<View>(R.id.btn_confirm) as LinearLayout, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val strStartTime = findViewById<TextView>(R.id.tv_start_time).text as String
                val strEndTime = findViewById<TextView>(R.id.tv_end_time).text as String
                val formatter = SimpleDateFormat("yyyy-MM-dd")
                // Both strings are parsed with the same pattern they were formatted with, so the
                // comparison below works on midnight timestamps of the two days.
                val startDate = formatter.parse(strStartTime)
                val endDate = formatter.parse(strEndTime)

                // 时间校验
                val startTime = startDate.time
                val endTime = endDate.time
                // Only a strictly later start is rejected, so an equal start and end date gives a
                // valid one-day export.
                if (startTime > endTime) {
                    ToastUtils.showLong("结束时间必须大于等于开始时间")
                    return
                }
                val distance = DateUtil.getIntervalDays(strStartTime, strEndTime)
                // The limit of 366 still allows a full leap year. The day count comes from
                // DateUtil.getIntervalDays using the same text strings.
                if (distance > 366) {
                    ToastUtils.showLong("目标范围不能超出366天")
                    return
                }
                // Reached only when both checks pass.
                requestDate()

            }
        })
    }

    /**
     * Reused across exports; each request overwrites the startDate and endDate keys rather than
     * adding new entries.
     */
    val dateMap: MutableMap<String, Any> = mutableMapOf()
    var fw: FileWriter? = null
    var view: View? = null
    val path1 = Environment.getExternalStorageDirectory().toString() + "/MyTest"
    val file = File(path1)

    // 按所选时间段导出账单为 CSV 文件并打开
    fun requestDate() {
        // Without a connection nothing is created or written and only a toast is shown.
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.Main).launch {
                // Each export has its own writer, so a second tap neither writes into nor closes
                // this one's file.
                var fw: FileWriter? = null
                try {
                    val path =
                        "/" + resources.getString(R.string.app_name)
                    // The name embeds both displayed dates, so exporting the same range again
                    // reuses the same file name.
                    var fileName =
                        resources.getString(R.string.app_name) + "账单" + findViewById<TextView>(R.id.tv_start_time).text + " 至 " + findViewById<TextView>(R.id.tv_end_time).text + ".csv"
                    val dir = FileUtils.getDir(this@OutToEasyActivity)
                    // mkdirs also creates any missing parent folders under the directory from
                    // FileUtils.getDir.
                    if (!File(dir.absolutePath + path).exists()) {
                        File(dir.absolutePath + path).mkdirs()
                    }
                    val csvFile = File(dir.absolutePath + path, fileName)
                    // FileWriter without append truncates an existing file. It is opened before
                    // the request, so the file exists even when no rows come back.
                    fw = FileWriter(csvFile)

                    val cal: Calendar = Calendar.getInstance()
                    // Parsing the displayed text and formatting it again gives the yyyy-MM-dd
                    // strings sent as startDate and endDate.
                    cal.setTime(DateUtil.strToDate(findViewById<TextView>(R.id.tv_start_time).text.toString(), "yyyy-MM-dd"))
                    val startDate =
                        SimpleDateFormat("yyyy-MM-dd").format(cal.getTime())
                    val cal1: Calendar = Calendar.getInstance()
                    cal1.setTime(DateUtil.strToDate(findViewById<TextView>(R.id.tv_end_time).text.toString(), "yyyy-MM-dd"))
                    val endDate =
                        SimpleDateFormat("yyyy-MM-dd").format(cal1.getTime())
                    dateMap["startDate"] = startDate
                    dateMap["endDate"] = endDate
                    val apiService = EasyRetrofitClient(1).service
                    val dataBean = apiService.exportDataList(dateMap)
                    // Any code other than 200 goes to ToastUtils.needLogin, which decides between
                    // redirecting to login and showing the server message.
                    if (dataBean.code == 200) {

                        if (dataBean.data != null && dataBean.data.size > 0) {
                            //日期,收支类型,类别,金额,备注
                            fw!!.write("日期,收支类型,类别,金额,备注,\n")
                            for (item in dataBean.data) {
                                val amount = item.billAmount.toDouble()
                                val bg = BigDecimal(amount)
                                // "#.00" always gives two decimals, with HALF_EVEN rounding by
                                // default. For example, 12.5 becomes "12.50", and 0.5 becomes
                                // ".50" because # allows no leading digit.
                                val result = DecimalFormat("#.00").format(bg)
                                // Only rows whose type name exactly matches one of the two values
                                // are written: expenses get a "-" sign, incomes a "+", and any
                                // other type is skipped. Name and remarks pass through
                                // StringUtils.csvField, while date and type are written as they
                                // are.
                                if (TextUtils.equals(item.billTypeName, "支出")) {
                                    fw!!.write(item.billDate + "," + item.billTypeName + "," + StringUtils.csvField(item.billName) + ",-" + result + "," + StringUtils.csvField(item.remarks) + "\n")
                                } else {
                                    if (TextUtils.equals(item.billTypeName, "收入")) {
                                        fw!!.write(item.billDate + "," + item.billTypeName + "," + StringUtils.csvField(item.billName) + ",+" + result + "," + StringUtils.csvField(item.remarks) + "\n")
                                    }
                                }

                            }

                            // Called only when at least one record came back.
                            ShareFile.openFileByApp(this@OutToEasyActivity, csvFile)
                        } else {
                            ToastUtils.showLong("该时间段无数据")
                        }
                    } else {
                        if (ToastUtils.needLogin(dataBean.code, dataBean.message)) {
                            ToastUtils.toLogin(this@OutToEasyActivity)
                        } else {
                            ToastUtils.showLong(dataBean.message)
                        }
                    }


                } catch (e: Exception) {
                    // Any failure, including parsing, file or request errors, is shown as the
                    // exception's text.
                    ToastUtils.showLong(e.toString())
                } finally {
                    // The writer is closed on every path; a failure while closing is only logged.
                    try {
                        fw?.close()
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }

            }
        } else {
            ToastUtils.showLong("网络连接失败")
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the latest export if the screen closes while it runs.
        if (launch != null) {
            launch!!.cancel()
        }
    }


    /**
     * onYes writes the chosen string into the given field before checking it, so the new value is
     * what verifyTime reads.
     */
    fun setDialog(textView: TextView) {
        dateDialog!!.setListener(object : DateSelectDialog.Listener {
            override fun onYes(string: String) {
                textView.text = string
                dateDialog!!.dismiss()
                verifyTime()
            }

            override fun onNo() {
                dateDialog!!.dismiss()
            }
        })
    }

    /**
     * Only warns: it shows the same messages as the confirm handler but neither reverts the picked
     * date nor stops anything, and both messages can appear together.
     */
    fun verifyTime() {
        val strStartTime = findViewById<TextView>(R.id.tv_start_time).text as String
        val strEndTime = findViewById<TextView>(R.id.tv_end_time).text as String
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val startDate = formatter.parse(strStartTime)
        val endDate = formatter.parse(strEndTime)

        // 时间校验
        val startTime = startDate.time
        val endTime = endDate.time
        if (startTime > endTime) {
            ToastUtils.showLong("结束时间必须大于等于开始时间")
        }
        // The day count comes from DateUtil.getIntervalDays on the displayed strings, the same as
        // in the confirm handler.
        val distance = DateUtil.getIntervalDays(strStartTime, strEndTime)
        if (distance > 366) {
            ToastUtils.showLong("目标范围不能超出366天")
        }
    }
}
