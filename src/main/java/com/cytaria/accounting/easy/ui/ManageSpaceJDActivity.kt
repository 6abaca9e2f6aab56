/*
 * Screen that only inflates R.layout.activity_manage_space and leaves its view and data setup
 * hooks empty.
 */
package com.cytaria.accounting.easy.ui

import android.os.Bundle
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity

class ManageSpaceJDActivity : BaseJDActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_manage_space
    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun initData() {
    }

}
