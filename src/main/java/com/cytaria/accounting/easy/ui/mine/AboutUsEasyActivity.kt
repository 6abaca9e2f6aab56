/*
 * Shows a static about screen: initData pads the top bar for the status bar, calls
 * StatusBarUtil.darkMode, sets the title and prints the app version with a V prefix, and initView
 * makes the back arrow close the screen.
 */
package com.cytaria.accounting.easy.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity as BaseEasyActivity
import com.cytaria.accounting.easy.util.AppUtils
import com.cytaria.accounting.easy.util.StatusBarUtil

class AboutUsEasyActivity : BaseEasyActivity() {

    override fun initData() {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // Example: a version name of 1.2.0 is shown as V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AppUtils.getAppVersionName()}"
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun setLayoutId(): Int = 2131427357

}
