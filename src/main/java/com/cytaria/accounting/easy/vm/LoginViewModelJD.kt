/*
 * Runs SMS-code and login requests through JDLoginRepository on the IO dispatcher inside launchUI,
 * then publishes each result to a LiveData field for observers.
 */
package com.cytaria.accounting.easy.vm

import androidx.lifecycle.MutableLiveData
import com.cytaria.accounting.easy.bean.UserBean as JDUserBean
import com.cytaria.accounting.easy.bean.base.ResultData as JDResultData
import app.repository.JDLoginRepository
import com.cytaria.accounting.easy.vm.base.BaseViewModel as JDBaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModelJD(private val JDLoginRepository: JDLoginRepository) : JDBaseViewModel() {

    val smsResult = MutableLiveData<Any>()
    val loginResult = MutableLiveData<JDUserBean>()
    val emailResult = MutableLiveData<Any>()
    val forgetRe = MutableLiveData<Any>()
    val registerResult = MutableLiveData<Any>()


    fun getSMS(heaers: Map<String, Any>) = launchUI {
        // The repository call runs on Dispatchers.IO, and the LiveData is written after
        // withContext returns, in launchUI's coroutine context.
        val result = withContext(Dispatchers.IO) {
            JDLoginRepository.getSMS(heaers)
        }
        // Only a Success result updates smsResult, and any other result leaves its previous value
        // in place.
        when (result) {
            is JDResultData.Success -> {
                smsResult.value = result?.data
            }
        }
    }


    fun login(map: Map<String, Any>) = launchUI {
        val result = withContext(Dispatchers.IO) {
            JDLoginRepository.login(map)
        }
        when (result) {
            is JDResultData.Success -> {
                loginResult.value = result?.data
            }
            else -> {
                // Any non-Success result posts null, so observers must treat null as a failed
                // login.
                loginResult.value = null
            }
        }
    }
}
