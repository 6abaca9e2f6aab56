/*
 * Carries a nickname, null until set.
 */
package com.cytaria.accounting.easy.bean

class ChangeNameBean {
    var  nickname: String? = null
}
