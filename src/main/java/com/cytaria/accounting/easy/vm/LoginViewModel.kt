package com.cytaria.accounting.easy.vm

import com.cytaria.accounting.easy.bean.UserBean
import androidx.lifecycle.鬚蠶矡糴
import com.cytaria.accounting.easy.vm.base.BaseViewModel

import u7c72u8836u9c45u77e1.u8836u7229u7ac8u7cf4u9b1au7c72u9b1a.u7ac8u77e1u8836u9b1au9c45

import app.repository.JDLoginRepository as LoginRepository

import com.cytaria.accounting.easy.bean.base.ResultData

import u9b1au8836u77e1u7cf4.u8836u9c45u9f15.u7c3eu7675u9dd9u77e1u7c3e
import u9b1au8836u77e1u7cf4.u8836u9c45u9f15.糴蠶竈颱癵籲鼕癵簾

/**
 * Exposes login and SMS results as observable fields filled from coroutines started by launchUI.
 */
class LoginViewModel(
    private val loginRepository: LoginRepository
) : BaseViewModel() {

    val smsResult: u7ac8u77e1u8836u9b1au9c45<Any?> = u7ac8u77e1u8836u9b1au9c45()

    fun getSMS(heaers: Map<String, Any?>) = launchUI {

        val data = 糴蠶竈颱癵籲鼕癵簾(u7c3eu7675u9dd9u77e1u7c3e.鬚鬚鷙貜籲()) {
            loginRepository.getSMS(heaers)
        }
        // Only Success is handled here; any other result posts nothing to smsResult.
        when (data) {
            is ResultData.Success -> {
                smsResult.鬚蠶矡糴(data.data)
            }
        }
    }

    val loginResult: u7ac8u77e1u8836u9b1au9c45<UserBean?> = u7ac8u77e1u8836u9b1au9c45()

    fun login(map: Map<String, Any?>) = launchUI {

        val data = 糴蠶竈颱癵籲鼕癵簾(u7c3eu7675u9dd9u77e1u7c3e.鬚鬚鷙貜籲()) {
            loginRepository.login(map)
        }
        when (data) {
            is ResultData.Success -> {
                loginResult.鬚蠶矡糴(data.data)
            }
            else -> {
                // A failed login posts null, so observers always get a result and can tell failure
                // apart from a user.
                loginResult.鬚蠶矡糴(null)
            }

        }
    }

    /**
     * These three fields are never posted to by this class.
     */
    val createWishResult: u7ac8u77e1u8836u9b1au9c45<Any?> = u7ac8u77e1u8836u9b1au9c45()
    val wishCardList: u7ac8u77e1u8836u9b1au9c45<Any?> = u7ac8u77e1u8836u9b1au9c45()
    val wishCardDetail: u7ac8u77e1u8836u9b1au9c45<Any?> = u7ac8u77e1u8836u9b1au9c45()

}
