/*
 * Lets the user pick a start and end date, checks the range, then downloads the bill records for
 * that range and writes them to a CSV file that is then opened with another app. initView fills
 * both date fields with yyyy-MM-dd text. The click handlers in initData and verifyTime parse that
 * text with the same pattern. The two date pickers share the single dateDialog field, and
 * setDialog routes the chosen date back into whichever TextView was passed. requestDate runs the
 * export in a coroutine kept in launch, which onDestroy cancels.
 */
package com.cytaria.accounting.easy.ui.home.out1

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytaria.accounting.easy.util.ToastUtils
import app.phone.dialog.DateDialog
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.FileUtils
import com.cytaria.accounting.easy.util.DateUtil as JDDateUtil
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import com.cytaria.accounting.easy.util.ShareFile as JDShareJDFile
import com.cytaria.accounting.easy.util.StatusBarUtil as JDStatusBarUtil
import com.cytaria.accounting.easy.util.StringUtils
import com.cytaria.accounting.easy.util.isInternetAvailable
import java.io.File
import java.io.FileWriter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OutToJDActivity : BaseJDActivity() {
    /**
     * Holds only the most recently created picker. setDialog and both listener callbacks
     * dereference it with !!, so it must be assigned before setDialog runs.
     */
    var dateDialog: DateDialog? = null
    /**
     * Each export overwrites this reference, so onDestroy can cancel only the latest job.
     */
    private var launch: Job? = null
    var fw: FileWriter? = null
    var view: View? = null
    /**
     * Insertion-ordered request parameters shared by every export. put replaces the value for an
     * existing key, so repeated exports overwrite startDate and endDate rather than adding
     * entries.
     */
    val dateMap: MutableMap<String, Any> = LinkedHashMap()
    val path1 = Environment.getExternalStorageDirectory().toString() + "/MyTest"
    val file = File(path1)

    override fun setLayoutId(): Int {
        return R.layout.activity_jd_out_to
    }

    override fun initView(savedInstanceState: Bundle?) {
        JDStatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // The start date defaults to appendTime(now, -30) and the end date to today. Both must
        // stay in yyyy-MM-dd form, because the confirm handler and verifyTime parse them with
        // exactly that pattern.
        findViewById<TextView>(R.id.tv_start_time).text =
            simpleDateFormat.format(JDDateUtil.appendTime(Date(System.currentTimeMillis()), -30))
        findViewById<TextView>(R.id.tv_end_time).text =
            simpleDateFormat.format(Date(System.currentTimeMillis()))
    }

    override fun initData() {
        // Each tap builds a new picker seeded with the current start text, replacing any earlier
        // dialog in dateDialog.
        JDRxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_start), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                val timeStart = findViewById<TextView>(R.id.tv_start_time).text
                    .toString()
                dateDialog = DateDialog(this@OutToJDActivity, timeStart)

                // window!! throws if the dialog has no window at this point.
                dateDialog!!.window!!.setGravity(Gravity.BOTTOM)
                // Must follow the assignment above, since setDialog attaches its listener to
                // whatever dateDialog currently holds.
                setDialog(findViewById(R.id.tv_start_time))
                dateDialog!!.show()
            }
        });
        JDRxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_end), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                val timeEnd = findViewById<TextView>(R.id.tv_end_time).text
                    .toString()
                dateDialog = DateDialog(this@OutToJDActivity, timeEnd)

                dateDialog!!.window!!.setGravity(Gravity.BOTTOM)
                setDialog(findViewById(R.id.tv_end_time))
                dateDialog!!.show()
            }
        });
        JDRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                finish()

            }
        });
        // Confirm repeats the checks from verifyTime, but here a failure returns before any export
        // starts.
        JDRxUtils.doubleClick(findViewById<LinearLayout>(R.id.btn_confirm), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                val timeStart = findViewById<TextView>(R.id.tv_start_time).text
                val timeEnd = findViewById<TextView>(R.id.tv_end_time).text
                val format = SimpleDateFormat("yyyy-MM-dd")
                val dateStart = format.parse(timeStart as String)
                val dateEnd = format.parse(timeEnd as String)

                // Only a start strictly after the end is rejected, so choosing the same day for
                // both passes.
                if (dateStart.time > dateEnd.time) {
                    ToastUtils.showLong("结束时间必须大于等于开始时间")
                    return
                }
                val intervalDays =
                    JDDateUtil.getIntervalDays(timeStart.toString(), timeEnd.toString())
                //目前只能导出一年内的数据
                if (intervalDays > 366) {
                    ToastUtils.showLong("目标范围不能超出366天")
                    return
                }
                requestDate()
            }
        });
    }

    /**
     * Without connectivity it shows a toast and writes nothing. Otherwise all the work below runs
     * in a coroutine on the Main dispatcher.
     */
    fun requestDate() {
        if (isInternetAvailable()) {
            launch = CoroutineScope(Dispatchers.Main).launch {
                // Each export has its own writer, so a second tap neither writes into nor closes
                // this one's file.
                var fw: FileWriter? = null
                try {
                    // This local path1 shadows the field of the same name, so the export folder is
                    // the app name under FileUtils.getDir, not the field's path.
                    val path1 = "/" + resources.getString(R.string.app_name)

                    // The name is built from the app name, the start text, " 至 " and the end text.
                    // Exporting the same range twice therefore overwrites the same file.
                    val fileName =
                        resources.getString(R.string.app_name) + "账单" + findViewById<TextView>(R.id.tv_start_time).text + " 至 " + findViewById<TextView>(
                            R.id.tv_end_time
                        ).text + ".csv"
                    val dir = FileUtils.getDir(this@OutToJDActivity)
                    val filePath = dir.absolutePath + path1
                    val path: File
                    // Both branches build the same File. The only difference is that a missing
                    // directory is created first, and the result of mkdirs is not checked.
                    if (!File(filePath).exists()) {
                        val file = File(dir.absolutePath + path1)
                        //创建目录
                        file.mkdirs()
                        path = File(
                            dir.absolutePath + path1,
                            fileName
                        )
                    } else {
                        path = File(
                            dir.absolutePath + path1,
                            fileName
                        )
                    }
                    // The writer is opened before the request, so the CSV file is created, or
                    // truncated if it exists, even when the request fails or returns no rows. It
                    // is declared outside the try so the finally block can close it.
                    fw = FileWriter(path)

                    // The displayed text is parsed with strToDate and reformatted with the same
                    // pattern, so the request carries yyyy-MM-dd strings taken from the current
                    // field values.
                    val calendarStart = Calendar.getInstance()
                    calendarStart.setTime(
                        JDDateUtil.strToDate(
                            findViewById<TextView>(
                                R.id.tv_start_time
                            ).text.toString(), "yyyy-MM-dd"
                        )
                    )
                    val dateStart =
                        SimpleDateFormat("yyyy-MM-dd").format(calendarStart.getTime())
                    val calendarEnd = Calendar.getInstance()
                    calendarEnd.setTime(
                        JDDateUtil.strToDate(
                            findViewById<TextView>(
                                R.id.tv_end_time
                            ).text.toString(), "yyyy-MM-dd"
                        )
                    )
                    //结束时间
                    val dateEnd =
                        SimpleDateFormat("yyyy-MM-dd").format(calendarEnd.getTime())
                    dateMap.put("startDate", dateStart)
                    dateMap.put("endDate", dateEnd)
                    var result =
                        EasyRetrofitClientJD(1).service.exportDataList(dateMap)
                    // Any code other than 200 is sent to isLoginExpired first, which leads to the
                    // login screen. Every other failure just shows the server message.
                    if (result.code == 200) {
                        // With null or empty data no header is written, so the file created above
                        // is left empty and only a toast appears.
                        if (result.data != null && result.data!!.size > 0) {
                            fw!!.write("日期,收支类型,类别,金额,备注,\n")
                            for (i in result.data!!) {
                                val billAmount = i.billAmount

                                // Any exception here or in the writes below ends the loop and is
                                // reported by the catch block. Rows already written stay in the
                                // file.
                                val bd = BigDecimal(billAmount)

                                // "#.00" always gives two decimals and no forced leading zero. For
                                // example, 0.5 becomes ".50", and 12.345 becomes "12.34" under
                                // DecimalFormat's default half-even rounding.
                                val oup =
                                    DecimalFormat("#.00").format(bd)
                                // Expense rows get a "-" sign and income rows a "+". A row with
                                // any other type name is skipped. Only the name and remarks pass
                                // through csvField; the date and type are written as they are.
                                if (TextUtils.equals(i.billTypeName, "支出")) {
                                    fw!!.write(
                                        (i.billDate + "," + i.billTypeName
                                                + "," + StringUtils.csvField(i.billName) + "," + "-" + oup + "," + StringUtils.csvField(i.remarks) + "\n")
                                    )
                                } else if (TextUtils.equals(i.billTypeName, "收入")) {
                                    fw!!.write(
                                        (i.billDate + "," + i.billTypeName
                                                + "," + StringUtils.csvField(i.billName) + "," + "+" + oup + "," + StringUtils.csvField(i.remarks) + "\n")
                                    )
                                }


                            }

                            JDShareJDFile.openFileByApp(this@OutToJDActivity, path)
                        } else {
                            ToastUtils.showLong("该时间段无数据")

                        }
                    } else if (ToastUtils.isLoginExpired(result!!.code, result!!.message)) {
                        ToastUtils.toLogin(this@OutToJDActivity)
                    } else {
                        ToastUtils.showLong(result!!.message)

                    }
                } catch (e: Exception) {
                    // Parse, I/O and network errors all end up here and are shown as the
                    // exception's text.
                    ToastUtils.showLong(e.toString())
                } finally {
                    // Runs on success, failure and cancellation alike, so the writer opened above
                    // is released. An error while closing is only printed.
                    if (fw != null) {
                        try {
                            fw!!.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }


            }
        } else {
            ToastUtils.showLong("网络连接失败")
        }
    }

    /**
     * onYes writes the chosen string into the given TextView, dismisses the dialog and then
     * validates. onNo only dismisses, leaving the text unchanged.
     */
    fun setDialog(textView: TextView) {
        dateDialog!!.setListener(object : DateDialog.Listener {
            override fun onNo() {
                dateDialog!!.dismiss()
            }

            override fun onYes(string: String) {
                textView.text = string
                dateDialog!!.dismiss()
                verifyTime()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling ends the export coroutine, and its finally block still closes the writer.
        launch?.cancel()
    }

    /**
     * Only warns: the picked value stays in the field even when the range is invalid. The confirm
     * handler is what actually blocks the export.
     */
    fun verifyTime() {
        val timeStart = findViewById<TextView>(R.id.tv_start_time).text
        val timeEnd = findViewById<TextView>(R.id.tv_end_time).text

        val format = SimpleDateFormat("yyyy-MM-dd")
        val dateStart = format.parse(timeStart as String)
        val dateEnd = format.parse(timeEnd as String)
        if (dateStart.time > dateEnd.time) {
            ToastUtils.showLong("结束时间必须大于等于开始时间")
        }

        val intervalDays = JDDateUtil.getIntervalDays(timeStart.toString(), timeEnd.toString())
        //目前只能导出一年内的数据
        if (intervalDays > 366) {
            ToastUtils.showLong("目标范围不能超出366天")
        }
    }
}
