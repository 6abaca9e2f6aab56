/*
 * Lets subclasses start suspend work in viewModelScope, so each coroutine lives only as long as
 * this ViewModel.
 */
package com.cytaria.accounting.easy.vm.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.lifecycle.LifecycleObserver

/**
 * Base ViewModel类。
 *
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // Runs on the main thread and is cancelled when the ViewModel is cleared; callers can
        // cancel earlier through the returned Job.
        return viewModelScope.launch {
            block()
        }
    }
}
