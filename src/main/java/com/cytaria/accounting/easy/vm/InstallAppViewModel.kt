package com.cytaria.accounting.easy.vm

import com.cytaria.accounting.easy.util.ToastUtils
import com.cytaria.accounting.easy.vm.base.BaseViewModel

/**
 * @类名 InstallAppViewModel
 */
class InstallAppViewModel(installAppRepository: ToastUtils) : BaseViewModel()
