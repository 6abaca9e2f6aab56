package com.cytaria.accounting.easy.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtil {
    fun getCurDate(pattern: String): String = toLocaleString(Date(), pattern)

    fun toLocaleString(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    /**
     * Parsing uses the default locale and time zone. Text that does not match the pattern throws
     * ParseException rather than returning null.
     */
    fun strToDate(text: String, pattern: String): Date = SimpleDateFormat(pattern, Locale.getDefault()).parse(text)!!

    /** 日期加减若干天 */
    fun appendTime(date: Date, days: Int): Date = Calendar.getInstance().apply {
        time = date
        // Adding to DAY_OF_MONTH carries into the neighbouring month or year. Negative days go
        // back.
        add(Calendar.DAY_OF_MONTH, days)
    }.time

    /** 两个 yyyy-MM-dd 日期相隔的天数 */
    fun getIntervalDays(start: String, end: String): Long =
        TimeUnit.MILLISECONDS.toDays(strToDate(end, "yyyy-MM-dd").time - strToDate(start, "yyyy-MM-dd").time)
}
