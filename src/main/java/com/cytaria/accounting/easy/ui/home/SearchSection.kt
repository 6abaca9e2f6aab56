/*
 * Wraps one row of a sectioned list: the first constructor sets the header flag and a bill bean,
 * while the second holds one account book.
 */
package com.cytaria.accounting.easy.ui.home

import com.cytaria.accounting.easy.bean.SearchBillBean as JDSearchBillBean
import com.chad.library.adapter.base.entity.SectionEntity as SectionItem

class SearchSection: SectionItem {

    /**
     * 是否是头部
     */
    override var isHeader: Boolean = false

    var jDSearchBillBean: JDSearchBillBean? = null

    var userAccountBook: JDSearchBillBean.UserAccountBook? = null

    /**
     * 构造器
     */
    constructor(isHeader: Boolean, jDSearchBillBean: JDSearchBillBean) {
        this.isHeader = isHeader
        this.jDSearchBillBean = jDSearchBillBean
    }


    /**
     * isHeader keeps its default false here, so rows built this way are never headers.
     */
    constructor(userAccountBook: JDSearchBillBean.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
