/*
 * A row of a sectioned bill list that holds either a day's DailyBillDetail or a single
 * UserAccountBook, leaving the other field null. With the first constructor the caller sets the
 * header flag, and with the second the flag stays false.
 */
package com.cytaria.accounting.easy.ui.home

import com.chad.library.adapter.base.entity.SectionEntity
import com.cytaria.accounting.easy.bean.HomeBillBean

class HomeSection : SectionEntity {
    override var isHeader: Boolean = false
    var userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook? = null
    var dailyBillDetail: HomeBillBean.DailyBillDetail? = null

    constructor(isHeader: Boolean, dailyBillDetail: HomeBillBean.DailyBillDetail) {
        this.dailyBillDetail = dailyBillDetail
        this.isHeader = isHeader
    }

    constructor(userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
