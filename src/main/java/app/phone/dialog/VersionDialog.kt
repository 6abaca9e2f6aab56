package app.phone.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.cytaria.accounting.easy.R

/**
 * 新版本提示：立即更新用浏览器打开下载地址；必须更新时不能关闭
 */
class VersionDialog(
    private val activity: Activity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_version

    override fun initViews() {
        // A required update cannot be closed by back press or an outside tap, and the later button
        // is hidden below.
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_body).text = versionBody
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // The dialog is not dismissed here, so a required update is still showing when the
            // user returns.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
        findViewById<TextView>(R.id.tv_later).apply {
            visibility = if (mustUpdate) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
    }
}
