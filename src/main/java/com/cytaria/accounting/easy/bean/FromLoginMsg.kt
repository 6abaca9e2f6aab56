/*
 * Message with an integer tag set at construction and an optional payload of any type.
 */
package com.cytaria.accounting.easy.bean

class FromLoginMsg(tag : Int) {
    var tag : Int = 0
    var data : Any ? = null

    init {
        this.tag = tag
    }

}
