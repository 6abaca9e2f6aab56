package com.cytaria.accounting.easy.bean

/**
 * 导出的账目：一段日期内的全部账目
 */
class DateBean : ArrayList<HomeBillBean.DailyBillDetail.UserAccountBook>()
