package com.cytaria.accounting.easy.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import u7c72u8836u9c45u77e1.u8836u7229u7ac8u7cf4u9b1au7c72u9b1a.u7229u98b1_2

/**
 * Base ViewModel类。
 *
 */
open class BaseViewModel : ViewModel(), u7229u98b1_2 {

    /**
     * Coroutines started here run in viewModelScope, so they are cancelled when this ViewModel is
     * cleared.
     */
    fun launchUI(
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // The returned Job lets a caller cancel or join the work early.
        return viewModelScope.launch {
            block()
        }
    }
}
