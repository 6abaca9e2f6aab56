package com.cytaria.accounting.easy.vm

import com.cytaria.accounting.easy.repository.SplashRepository
import com.cytaria.accounting.easy.vm.base.BaseViewModel

/**
 * ViewModel。
 *
 */
class SplashViewModel(splashRepository: SplashRepository) : BaseViewModel() {

}
