/*
 * Shows a date picker preset from a yyyy-MM-dd string and hands the chosen date back as a
 * zero-padded yyyy-MM-dd string. initViews parses dateType, moves the picker to that day, keeps
 * date in step with the picker, and routes the commit and cancel buttons through
 * JDRxUtils.doubleClick to the Listener. setListener has to be called before either button is
 * tapped, because both handlers use listener with !!.
 */
package app.phone.dialog

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.widget.DatePicker
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import org.jetbrains.anko.sdk27.coroutines.onDateChanged

/**
 * 描述:
 * 选择时期的弹窗
 */
class DateDialog(context: Context,dateType: String) : BaseDialog(context) {
    //年月日
    private var dateType = ""
    /**
     * The value handed to onYes. It starts empty and is filled either by the picker callback or by
     * the dateType fallback at the end of initViews.
     */
    var date = ""
    init {
        this.dateType = dateType
    }
    override fun getLayoutId(): Int {
        return R.layout.dialog_select_date
    }

    override fun getWidthRatio(): Float {
         return 1f
    }

    override fun getSubtitle(): Nothing? {
           return null
    }

    override fun getExtraView(): Nothing? {
        return null
    }

    private var listener:Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun initViews() {
        setCanceledOnTouchOutside(true)
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_commit),object : JDRxUtils.OnEvent{
            override fun onEventClick() {
                // Neither button dismisses the dialog in this class.
                listener!!.onYes(date)
            }
        })
        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_cancel),object : JDRxUtils.OnEvent{
            override fun onEventClick() {
                listener!!.onNo()
            }
        })

        // dateType 形如 yyyy-MM-dd
        val yearText = dateType.substring(0,4)
        // Fixed character positions are read, so the month comes from indices 5–6 and the day from
        // 8–9. Any dateType shorter than 10 characters makes substring throw.
        val monthText = dateType.substring(5,7)
        val dayText = dateType.substring(8,10)
        // DatePicker months are zero-based, so a month text of "07" becomes 6.
        findViewById<DatePicker>(R.id.dp_date).updateDate(yearText.toInt(), monthText.toInt() - 1, dayText.toInt())
        // From API 26 the change listener is attached; below it, init sets the date with a listener.
        if ( Build.VERSION.SDK_INT >= 26) {
           findViewById<DatePicker>(R.id.dp_date).onDateChanged { _, year, monthOfYear, dayOfMonth ->
                val monthStr = (monthOfYear+1).toString()
                val dayStr = (dayOfMonth).toString()
                val monthNewStr = if (monthStr.length<2){"0$monthStr"}else monthStr
                val dayNewtStr = if (dayStr.length<2){"0$dayOfMonth"}else dayStr
                date = year.toString()+"-"+monthNewStr+"-"+dayNewtStr
            }
        } else {
            findViewById<DatePicker>(R.id.dp_date).init(yearText.toInt(), monthText.toInt() - 1, dayText.toInt()) { _, year, monthOfYear, dayOfMonth ->
                date = year.toString() + "-" + (monthOfYear + 1).toString().padStart(2, '0') + "-" + dayOfMonth.toString().padStart(2, '0')
            }
        }

        // On first show date is still empty, so it falls back to the dateType passed in, the date
        // the picker opens on.
        if (TextUtils.isEmpty(date)){
            date = dateType
        }
    }

    /**
     * onYes gets the current date string and onNo is called on cancel.
     */
    interface Listener{
        fun onYes(date:String)
        fun onNo()
    }

}
