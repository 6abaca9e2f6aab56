package com.cytaria.accounting.easy.vm

import com.cytaria.accounting.easy.repository.MainRepository
import com.cytaria.accounting.easy.vm.base.BaseViewModel

/**
 * ViewModel。
 *
 */
class MainViewModel(mainRepository: MainRepository) : BaseViewModel() {

}
