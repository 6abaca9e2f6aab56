// Part of the stand-in server (see StubServer.kt): each user's bills and budgets, and the month
// list, year bill, statistics, search and export computed from them.
package stubserver

import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.IsoFields
import stubserver.StubServer.Call
import stubserver.StubServer.Companion.amount
import stubserver.StubServer.Companion.date
import stubserver.StubServer.Companion.string
import stubserver.StubServer.Failure

internal class Books {
    class Bill(val id: Long, val userId: Long, var type: Int, var name: String, var amount: BigDecimal, var date: LocalDate, var remarks: String)

    class Budget(val id: Long, val userId: Long, val month: String, val name: String, var amount: BigDecimal, val type: Int)

    private val bills = ArrayList<Bill>()
    private val budgets = ArrayList<Budget>()
    private var nextId = 1L

    fun removeUser(userId: Long) {
        bills.removeAll { it.userId == userId }
        budgets.removeAll { it.userId == userId }
    }

    fun route(call: Call, userId: Long): Any? {
        val mine = bills.filter { it.userId == userId }
        val p = call.params
        idIn(call, "DELETE", "user/accountBooks/delDailyBill/")?.let { day ->
            if (!bills.removeAll { it.userId == userId && it.date.toEpochDay() == day }) throw Failure(400, "账单不存在")
            return null
        }
        idIn(call, "DELETE", "user/accountBooks/")?.let { id ->
            if (!bills.removeAll { it.userId == userId && it.id == id }) throw Failure(400, "账单不存在")
            return null
        }
        idIn(call, "GET", "user/accountBooks/yearBillList/")?.let { return year(mine, it.toInt()) }
        idIn(call, "DELETE", "user/budget/")?.let { id ->
            val budget = budgets.firstOrNull { it.userId == userId && it.id == id } ?: throw Failure(400, "预算不存在")
            // Clearing the total budget clears the month's category budgets with it.
            budgets.removeAll { it === budget || budget.type == TOTAL && it.userId == userId && it.month == budget.month }
            return null
        }
        return when ("${call.method} ${call.path}") {
            "POST user/accountBooks.json" -> {
                bills.add(bill(userId, call.body))
                null
            }
            "PUT user/accountBooks.json" -> {
                val id = call.body?.get("id")?.asLong ?: 0L
                val old = bills.firstOrNull { it.userId == userId && it.id == id } ?: throw Failure(400, "账单不存在")
                val new = bill(userId, call.body)
                old.type = new.type; old.name = new.name; old.amount = new.amount; old.date = new.date; old.remarks = new.remarks
                month(bills.filter { it.userId == userId }, YearMonth.from(old.date))
            }
            "POST user/accountBooks/batchCreate.json" -> {
                val list = call.body?.getAsJsonArray("userAccountBooks") ?: throw Failure(400, "没有要上传的账单")
                val added = list.map { bill(userId, it.asJsonObject) }
                bills.addAll(added)
                null
            }
            "GET user/accountBooks/monthlyList.json" -> month(mine, yearMonth(p["month"]))
            "GET user/accountBooks/queryDateList.json" -> periods(mine.filter { it.type == type(p["billType"]) })
            "GET user/accountBooks/statistics.json" -> statistics(mine, p)
            "GET user/accountBooks/page.json" -> page(p, inRange(mine, p).filter { it.type == type(p["billType"]) }.map(::single))
            "GET user/accountBooks/pageSearchList.json" -> {
                val keyword = p["keyword"]?.trim().orEmpty()
                if (keyword.isEmpty()) throw Failure(400, "请输入搜索内容")
                val found = mine.filter { it.name.contains(keyword) || it.remarks.contains(keyword) }
                page(p, found.groupBy { it.date }.toSortedMap(reverseOrder()).map { (date, list) -> day(date, list) })
            }
            "GET user/accountBooks/exportDataList.json" -> inRange(mine, p).sortedWith(compareBy({ it.date }, { it.id })).map(::book)
            "GET user/budget.json" -> budgetList(mine, userId, yearMonth(p["yearMonthPeriod"]).toString())
            "POST user/budget.json" -> {
                val body = call.body
                val month = yearMonth(body.string("yearMonthPeriod")).toString()
                val type = body?.get("budgetType")?.asInt ?: CATEGORY
                val name = if (type == TOTAL) "总预算" else body.string("budgetName")
                if (name.isEmpty()) throw Failure(400, "请选择预算分类")
                if (budgets.any { it.userId == userId && it.month == month && it.name == name }) throw Failure(400, "该预算已存在")
                budgets.add(Budget(nextId++, userId, month, name, positive(body.amount("budgetAmount")), type))
                null
            }
            "PUT user/budget.json" -> {
                val id = call.body?.get("id")?.asLong ?: 0L
                val budget = budgets.firstOrNull { it.userId == userId && it.id == id } ?: throw Failure(400, "预算不存在")
                budget.amount = positive(call.body.amount("budgetAmount"))
                null
            }
            else -> throw Failure(404, "接口不存在")
        }
    }

    private fun idIn(call: Call, method: String, prefix: String): Long? =
        if (call.method == method && call.path.startsWith(prefix)) call.path.removePrefix(prefix).removeSuffix(".json").toLongOrNull() else null

    private fun type(text: String?) = text?.toIntOrNull()?.takeIf { it == INCOME || it == EXPENSE } ?: throw Failure(400, "收支类型不正确")

    private fun yearMonth(text: String?): YearMonth = try {
        YearMonth.parse(text)
    } catch (e: Exception) {
        throw Failure(400, "月份格式不正确")
    }

    private fun positive(amount: BigDecimal?) = amount?.takeIf { it.signum() > 0 } ?: throw Failure(400, "请输入正确的金额")

    private fun bill(userId: Long, body: JsonObject?): Bill {
        val type = type(body?.get("billType")?.asString)
        val name = body.string("billName")
        if (name.isEmpty()) throw Failure(400, "请选择分类")
        return Bill(nextId++, userId, type, name, positive(body.amount("billAmount")), date(body.string("billDate").take(10)), body.string("remarks"))
    }

    private fun inRange(list: List<Bill>, p: Map<String, String>): List<Bill> {
        val start = date(p["startDate"])
        val end = date(p["endDate"])
        if (start.isAfter(end)) throw Failure(400, "结束时间必须大于等于开始时间")
        return list.filter { !it.date.isBefore(start) && !it.date.isAfter(end) }
    }

    private fun <T> page(p: Map<String, String>, list: List<T>): List<T> {
        val size = p["pageSize"]?.toIntOrNull() ?: return list
        val num = p["pageNum"]?.toIntOrNull() ?: 1
        return list.drop((num - 1).coerceAtLeast(0) * size).take(size)
    }

    private fun sum(list: List<Bill>, type: Int) = list.filter { it.type == type }.fold(BigDecimal.ZERO) { a, b -> a + b.amount }

    private fun money(value: BigDecimal) = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

    private fun single(bill: Bill) = mapOf("id" to bill.id, "billType" to bill.type, "billName" to bill.name,
        "billAmount" to money(bill.amount), "billDate" to bill.date.toString(), "remarks" to bill.remarks)

    private fun book(bill: Bill) = single(bill) + mapOf("dailyBillId" to bill.date.toEpochDay(),
        "billTypeName" to if (bill.type == INCOME) "收入" else "支出")

    private fun day(date: LocalDate, list: List<Bill>) = mapOf(
        "id" to date.toEpochDay(), "billDate" to date.toString(), "weekFlag" to WEEK[date.dayOfWeek.value - 1],
        "incomeAmount" to money(sum(list, INCOME)), "expenditureAmount" to money(sum(list, EXPENSE)),
        "userAccountBooks" to list.sortedByDescending { it.id }.map(::book)
    )

    private fun month(mine: List<Bill>, month: YearMonth): Map<String, Any?> {
        val inMonth = mine.filter { YearMonth.from(it.date) == month }
        val months = mine.map { YearMonth.from(it.date) }.toSortedSet()
        return mapOf(
            "totalIncomeAmount" to money(sum(inMonth, INCOME)),
            "totalExpenditureAmount" to money(sum(inMonth, EXPENSE)),
            "lastMonth" to (months.lastOrNull { it < month }?.toString() ?: ""),
            "nextMonth" to (months.firstOrNull { it > month }?.toString() ?: ""),
            "dailyBillDetailList" to inMonth.groupBy { it.date }.toSortedMap(reverseOrder()).map { (date, list) -> day(date, list) }
        )
    }

    private fun balance(list: List<Bill>) = sum(list, INCOME) - sum(list, EXPENSE)

    private fun year(mine: List<Bill>, year: Int): Map<String, Any?> {
        val inYear = mine.filter { it.date.year == year }
        val months = inYear.map { YearMonth.from(it.date) }.toSortedSet(reverseOrder())
        return mapOf(
            "totalIncomeAmount" to money(sum(inYear, INCOME)),
            "totalExpenditureAmount" to money(sum(inYear, EXPENSE)),
            "totalBalance" to money(balance(inYear)),
            "yearBillList" to months.map { month ->
                val list = inYear.filter { YearMonth.from(it.date) == month }
                mapOf("month" to "${month.monthValue}月", "incomeAmount" to money(sum(list, INCOME)),
                    "expenditureAmount" to money(sum(list, EXPENSE)), "balance" to money(balance(list)),
                    "lastMonthBalance" to money(balance(mine.filter { YearMonth.from(it.date) == month.minusMonths(1) })))
            }
        )
    }

    private fun periods(list: List<Bill>): Map<String, Any> {
        fun info(name: String, year: Int, index: Int) = mapOf("indexName" to name, "year" to year, "index" to index)
        val dates = list.map { it.date }.sorted()
        return mapOf(
            "weekList" to dates.map { it.get(IsoFields.WEEK_BASED_YEAR) to it.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) }.distinct()
                .map { (y, w) -> info("${y}年第${w}周", y, w) },
            "monthList" to dates.map { YearMonth.from(it) }.distinct().map { info("${it.year}年${it.monthValue}月", it.year, it.monthValue) },
            "yearList" to dates.map { it.year }.distinct().map { info("${it}年", it, it) }
        )
    }

    /** statisticsMode 1 is a week (its days), 2 a month (its days), 3 a year (its months). */
    private fun statistics(mine: List<Bill>, p: Map<String, String>): Map<String, Any?> {
        val type = type(p["billType"])
        val year = p["year"]?.toIntOrNull() ?: throw Failure(400, "缺少参数 year")
        val index = p["index"]?.toIntOrNull() ?: throw Failure(400, "缺少参数 index")
        val slots: List<Pair<LocalDate, LocalDate>> = try {
            when (p["statisticsMode"]) {
                "1" -> LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, index.toLong())
                    .with(DayOfWeek.MONDAY).let { monday -> (0L..6L).map { monday.plusDays(it) to monday.plusDays(it) } }
                "2" -> YearMonth.of(year, index).let { m -> (1..m.lengthOfMonth()).map { m.atDay(it) to m.atDay(it) } }
                "3" -> (1..12).map { YearMonth.of(year, it).let { m -> m.atDay(1) to m.atEndOfMonth() } }
                else -> throw Failure(400, "统计方式不正确")
            }
        } catch (e: java.time.DateTimeException) {
            throw Failure(400, "统计时间不正确")
        }
        val start = slots.first().first
        val end = slots.last().second
        val list = mine.filter { it.type == type && !it.date.isBefore(start) && !it.date.isAfter(end) }
        val total = list.fold(BigDecimal.ZERO) { a, b -> a + b.amount }
        return mapOf(
            "startDate" to start.toString(), "endDate" to end.toString(), "billType" to type,
            "totalAmount" to money(total),
            "averageAmount" to money(total.divide(BigDecimal(slots.size), 2, RoundingMode.HALF_UP)),
            "typeStatisticsList" to list.groupBy { it.name }
                .map { (name, bills) -> name to bills.fold(BigDecimal.ZERO) { a, b -> a + b.amount } }
                .sortedByDescending { it.second }
                .map { (name, amount) ->
                    val ratio = amount.divide(total, 4, RoundingMode.HALF_UP)
                    mapOf("billName" to name, "totalAmount" to money(amount), "ratio" to ratio.toDouble(),
                        "percentage" to money(ratio * BigDecimal(100)) + "%")
                },
            "statisticsDataList" to slots.map { (from, to) ->
                val amount = list.filter { !it.date.isBefore(from) && !it.date.isAfter(to) }.fold(BigDecimal.ZERO) { a, b -> a + b.amount }
                mapOf("statisticsAmount" to money(amount),
                    "index" to if (p["statisticsMode"] == "3") "${from.monthValue}月" else "${from.monthValue}-${from.dayOfMonth}",
                    "indexStartDate" to from.toString(), "indexEndDate" to to.toString())
            }
        )
    }

    /** The month's total budget first, then its category budgets, each with what is spent against it. */
    private fun budgetList(mine: List<Bill>, userId: Long, month: String): List<Map<String, Any?>> {
        val spent = mine.filter { it.type == EXPENSE && YearMonth.from(it.date).toString() == month }
        return budgets.filter { it.userId == userId && it.month == month }.sortedBy { it.type }.map { budget ->
            val expend = spent.filter { budget.type == TOTAL || it.name == budget.name }.fold(BigDecimal.ZERO) { a, b -> a + b.amount }
            val balance = budget.amount - expend
            val ratio = balance.divide(budget.amount, 4, RoundingMode.HALF_UP)
            mapOf("id" to budget.id, "budgetName" to budget.name, "budgetType" to budget.type,
                "budgetAmount" to money(budget.amount), "expendAmount" to money(expend),
                "budgetBalanceAmount" to money(balance), "budgetBalanceRatio" to ratio.toDouble(),
                "budgetBalancePercentage" to (ratio * BigDecimal(100)).setScale(0, RoundingMode.HALF_UP).toPlainString() + "%",
                "overspendingFlag" to (expend > budget.amount))
        }
    }

    companion object {
        const val INCOME = 1
        const val EXPENSE = 2
        const val TOTAL = 1
        const val CATEGORY = 2
        private val WEEK = listOf("星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日")
    }
}
