/*
 * Holds a time string copied from the constructor argument in init.
 */
package com.cytaria.accounting.easy.bean

class ClockBean(time : String) {

    var time : String = ""

    init {

        this.time = time
    }

}
