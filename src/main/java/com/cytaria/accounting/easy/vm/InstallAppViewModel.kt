package com.cytaria.accounting.easy.vm

import com.cytaria.accounting.easy.repository.ToastUtils2
import com.cytaria.accounting.easy.vm.base.BaseViewModel

/**
 * @类名 InstallAppViewModel
 */
class InstallAppViewModel(installAppRepository: ToastUtils2) : BaseViewModel()
