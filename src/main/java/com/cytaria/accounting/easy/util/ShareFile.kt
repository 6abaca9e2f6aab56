package com.cytaria.accounting.easy.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object ShareFile {
    /** 用手机上能打开表格的应用打开导出的文件 */
    fun openFileByApp(context: Context, file: File) {
        // The authority must match the provider declared as packageName.fileprovider. A file
        // outside its configured paths makes getUriForFile throw IllegalArgumentException.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "text/comma-separated-values")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "打开账单文件"))
    }
}
