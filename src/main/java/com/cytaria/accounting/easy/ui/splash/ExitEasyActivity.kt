/*
 * Shows activity_exit_layout and finishes itself one second after initView through a main-looper
 * handler. onDestroy clears that handler, so a delayed finish cannot run on a destroyed activity.
 */
package com.cytaria.accounting.easy.ui.splash

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity

class ExitEasyActivity : BaseEasyActivity() {
    override fun initData() {
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_exit_layout
    }

    var handler: Handler = Handler(Looper.getMainLooper())
    override fun initView(savedInstanceState: Bundle?) {
        var runnable = Runnable {
            finish()
        }
        handler.postDelayed(runnable,1000)
    }
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

}
