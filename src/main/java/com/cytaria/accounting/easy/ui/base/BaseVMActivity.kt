package com.cytaria.accounting.easy.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * 带 ViewModel 的页面：ViewModel 由 Koin 提供，在初始化页面之前创建并开始观察
 */
abstract class BaseVMActivity<VM : ViewModel> : BaseJDActivity() {
    lateinit var mViewModel: VM

    abstract fun initVM(): VM
    abstract fun startObserve()

    /**
     * The ViewModel and its observers exist before super.initActivity runs, so page setup can use
     * mViewModel and its updates are already observed.
     */
    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = initVM()
        startObserve()
        super.initActivity(savedInstanceState)
    }

    /**
     * Delegates to Koin's getViewModel, scoped to the given owner rather than to this activity.
     */
    fun <T : ViewModel> createViewModel(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: (() -> DefinitionParameters)?
    ): T = owner.getViewModel(clazz, qualifier, parameters)
}
