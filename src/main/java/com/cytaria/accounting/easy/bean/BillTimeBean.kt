/*
 * Lists selectable week, month and year periods, each given by display name, year and index.
 */
package com.cytaria.accounting.easy.bean

class BillTimeBean {

    var weekList : MutableList<InfoBean>?=null

    var monthList : MutableList<InfoBean>?=null

    var yearList : MutableList<InfoBean>?=null


    class InfoBean{
        var indexName : String?=null

        var year : Int?=null

        var index : Int?=null
    }
}
