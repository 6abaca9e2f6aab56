/*
 * Runs the SMS request and the login through the repository on the IO dispatcher inside launchUI,
 * then posts each outcome to a LiveData field for observers.
 */
package com.cytaria.accounting.easy.vm

import com.cytaria.accounting.easy.bean.UserBean
import com.cytaria.accounting.easy.vm.base.BaseViewModel

import androidx.lifecycle.MutableLiveData

import app.repository.JDLoginRepository as LoginRepository

import com.cytaria.accounting.easy.bean.base.ResultData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginViewModel(
    private val loginRepository: LoginRepository
) : BaseViewModel() {

    val smsResult: MutableLiveData<Any?> = MutableLiveData()

    fun getSMS(heaers: Map<String, Any?>) = launchUI {

        val data = withContext(Dispatchers.IO) {
            loginRepository.getSMS(heaers)
        }
        // Only Success posts to smsResult; any other result leaves the previous value in place, so
        // observers get no signal.
        when (data) {
            is ResultData.Success -> {
                smsResult.postValue(data.data)
            }
        }
    }

    /**
     * Holds the UserBean from the last successful login, or null after a failure.
     */
    val loginResult: MutableLiveData<UserBean?> = MutableLiveData()

    fun login(map: Map<String, Any?>) = launchUI {

        val data = withContext(Dispatchers.IO) {
            loginRepository.login(map)
        }
        when (data) {
            is ResultData.Success -> {
                loginResult.postValue(data.data)
            }
            else -> {
                // Any non-Success result posts null, so observers must read null as a failed
                // login.
                loginResult.postValue(null)
            }

        }
    }

    val createWishResult: MutableLiveData<Any?> = MutableLiveData()
    val wishCardList: MutableLiveData<Any?> = MutableLiveData()
    val wishCardDetail: MutableLiveData<Any?> = MutableLiveData()

}
