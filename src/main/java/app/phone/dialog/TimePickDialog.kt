/*
 * Lets the user pick a time in 24-hour form and reports it as an "HH:mm" string to an
 * OnTimeSelectListener. initView seeds time with the current clock time, the picker's change
 * listener rewrites it on every change, and the commit handler passes the latest value on.
 */
package app.phone.dialog

import android.content.Context
import android.widget.TextView
import android.widget.TimePicker
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.util.DateUtil as JDDateUtil
import com.cytaria.accounting.easy.util.RxUtils as JDRxUtils
import java.util.Date

@Suppress("DEPRECATION")
class TimePickDialog constructor(context: Context) : BaseDialog(context) {

    var time = ""
    private var listener: OnTimeSelectListener? = null

    fun setOnTimeSelectListener(listener: OnTimeSelectListener?) {
        this.listener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_time_pick

    override fun getDimAmount(): Float = 1.0f

    override fun getTopView(): Nothing? {
        return null
    }

    override fun getBottomView(): Nothing? {
        return null
    }

    override fun initView() {
        findViewById<TimePicker>(R.id.dp_date).setIs24HourView(true)
        setCanceledOnTouchOutside(true)


        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_commit), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                // listener must be set before either button is tapped, because both handlers
                // dereference it with !!.
                listener!!.onYes(time)
            }
        })

        JDRxUtils.doubleClick(findViewById<TextView>(R.id.tv_cancel), object : JDRxUtils.OnEvent {
            override fun onEventClick() {
                listener!!.onNo()
            }
        })

        findViewById<TimePicker>(R.id.dp_date).setOnTimeChangedListener { view, hourOfDay, minute ->
            time = if (minute.toString().length < 2) {
                if (hourOfDay.toString().length < 2) {
                    "0$hourOfDay:0$minute"
                } else {
                    "$hourOfDay:0$minute"
                }
            } else {
                if (hourOfDay.toString().length < 2) {
                    "0$hourOfDay:$minute"
                } else {
                    "$hourOfDay:$minute"
                }
            }
        }
        // Committing without touching the picker reports this current time.
        time = JDDateUtil.toLocaleString(Date(), "HH:mm")
    }

    interface OnTimeSelectListener {
        fun onYes(time: String)
        fun onNo()
    }
}
