package com.cytaria.accounting.easy.ui.wb

import android.content.Context
import android.content.Intent
import com.cytaria.accounting.easy.util.MmkvUtil

/**
 * 打开网页：type 3 时 key 就是网址，其余时候 key 是启动时保存的协议地址的键
 */
object WebHelper {
    fun showWeb(context: Context, key: String, title: String, type: Int = 0) {
        // Any type other than 3, including the default 0, reads the stored value under key.
        val url = if (type == 3) key else MmkvUtil.getString(key)
        context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url).putExtra("title", title))
    }
}
