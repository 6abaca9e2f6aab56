/*
 * Serializable body carrying a privacy password, empty by default.
 */
package com.cytaria.accounting.easy.bean

import java.io.Serializable

class CancelPasswordBean : Serializable {
    var privacyPassword: String = ""
}
