package com.cytaria.accounting.easy.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.cytaria.accounting.easy.ui.ProgressDialogFragment

/**
 * 页面碎片：加载布局后先 initView 再 initData
 */
abstract class BaseFragment : Fragment() {
    private var progressDialogFragment: ProgressDialogFragment? = null

    abstract fun setLayoutResId(): Int
    abstract fun initView()
    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    fun showProgressDialog(message: Int) {
        // A single fragment instance is reused across calls.
        if (progressDialogFragment == null) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment?.let {
            // The isAdded check stops a second show from adding the same fragment twice. A call
            // made while it is showing is ignored, along with its message.
            if (!it.isAdded) it.show(parentFragmentManager, message, false)
        }
    }

    fun dismissProgressDialog() {
        progressDialogFragment?.let {
            // Only a visible dialog is dismissed. State loss is allowed so that this still works
            // after onSaveInstanceState.
            if (it.isVisible) it.dismissAllowingStateLoss()
        }
    }
}
