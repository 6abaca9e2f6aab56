package com.cytaria.accounting.easy.ui.wb

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity

/**
 * 显示协议、帮助等网页
 */
class WebActivity : BaseJDActivity() {
    override fun setLayoutId(): Int = R.layout.activity_web

    override fun initView(savedInstanceState: Bundle?) {
        // A missing title leaves the title text empty.
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // The url comes from WebHelper.showWeb. A missing extra loads an empty string.
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url") ?: "")
    }
}
