package com.cytaria.accounting.easy.app

import app.net.datasource.JDRemoteDataSource
import app.repository.JDFeedbackRepository
import app.repository.JDLoginRepository
import com.cytaria.accounting.easy.repository.SplashRepository
import com.cytaria.accounting.easy.vm.FeedbackViewModel
import com.cytaria.accounting.easy.vm.LoginViewModel
import com.cytaria.accounting.easy.vm.LoginViewModelJD
import com.cytaria.accounting.easy.vm.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * 页面用到的 ViewModel 和它们的数据来源
 */
val appModule = module {
    // Each single is built once per Koin container and shared by every definition that gets it.
    single { JDRemoteDataSource() }
    single { JDLoginRepository(get()) }
    single { JDFeedbackRepository(get()) }
    single { SplashRepository() }
    // A viewModel definition creates one instance per ViewModelStoreOwner, which is kept across
    // configuration changes.
    viewModel { LoginViewModel(get()) }
    viewModel { LoginViewModelJD(get()) }
    viewModel { FeedbackViewModel(get()) }
    viewModel { SplashViewModel(get()) }
}
