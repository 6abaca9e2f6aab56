/*
 * Holds chart statistics for one date range and bill type: total and average as strings, a
 * per-category breakdown with numeric ratio and percentage text, and a per-index amount series.
 */
package com.cytaria.accounting.easy.bean

class BillChartBean {

    var startDate: String? = null

    var endDate: String? = null

    var billType: Int? = null

    var totalAmount: String? = null

    var averageAmount: String? = null

    var typeStatisticsList: MutableList<TypeStatisticsList>? = null

    var statisticsDataList: MutableList<StatisticsDataList>? = null


    class TypeStatisticsList {

        var billName: String? = null

        var totalAmount: String? = null

        var ratio: Double? = null

        var percentage: String? = null
    }

    class StatisticsDataList {

        /**
         * Defaults to an empty string, not null like the other fields.
         */
        var statisticsAmount: String = ""

        var index: String? = null

        var indexStartDate: String? = null

        var indexEndDate: String? = null

    }
}
