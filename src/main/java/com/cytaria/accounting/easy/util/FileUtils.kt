package com.cytaria.accounting.easy.util

import android.content.Context
import java.io.File

object FileUtils {
    /** 导出文件所在的目录：应用的外部文件目录，不可用时用内部文件目录 */
    fun getDir(context: Context): File = context.getExternalFilesDir(null) ?: context.filesDir
}
