package com.cytaria.accounting.easy.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.cytaria.accounting.easy.R

/**
 * 加载中的提示框
 */
class ProgressDialogFragment : DialogFragment() {

    fun show(manager: FragmentManager, message: Int, cancelable: Boolean) {
        // The message goes into arguments so that it survives recreation. onCreateView reads it
        // back with requireArguments.
        arguments = Bundle().apply { putInt("message", message) }
        isCancelable = cancelable
        show(manager, "progress")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_progress, container, false)
        // The Int overload of setText treats message as a string resource id, not as a number to
        // print.
        view.findViewById<TextView>(R.id.tv_message).setText(requireArguments().getInt("message"))
        return view
    }

    companion object {
        fun newInstance() = ProgressDialogFragment()
    }
}
