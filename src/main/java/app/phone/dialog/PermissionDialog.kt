/*
 * Shows a full-screen dialog describing one permission, chosen by code: "0" for the device
 * permission and "1" for storage. show and dismiss work together through two per-instance flags,
 * so once an instance has been dismissed it ignores later show calls for its code. Any other code,
 * including null, never shows and leaves the texts unset.
 */
package app.phone.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import com.cytaria.accounting.easy.R
import android.app.Dialog

class PermissionDialog(context: Context, code: String?) : Dialog(context) {

    private var storageDismissed = false
    private var deviceDismissed = false
    /**
     * The "0" default is replaced by the constructor argument in init, so it holds only until
     * then.
     */
    private var code: String? = "0"

    init {
        this.code = code
    }


    override fun dismiss() {
        Log.e("Permissdialog", "dismiss:${System.currentTimeMillis()} code = $code")
        when (code) {
            "0" -> deviceDismissed = true
            "1" -> storageDismissed = true
        }
        // The flag is set before the platform dismissal, so a show call made after this returns is
        // suppressed.
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_permission)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        refreshText()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the owning activity instead of the dialog, and returning true for every key
        // consumes all key presses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ownerActivity?.finish()
        }
        return true
    }

    override fun show() {
        Log.e("Permissdialog", "show:${System.currentTimeMillis()} code = $code")

        when (code) {
            "0" -> {
                if (!deviceDismissed) {
                    super.show()
                    refreshText()
                }
            }
            "1" -> {
                if (!storageDismissed) {
                    super.show()
                    refreshText()
                }
            }
        }
    }

    fun refreshText() {
        when (code) {
            "0" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "设备权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于识别设备，进行设备安全保障等功能"
            }
            "1" -> {
                findViewById<TextView>(R.id.tv_permission_name).text = "存储权限"
                findViewById<TextView>(R.id.tv_permission_content).text = "用于缓存图片，存储相关必要信息"
            }
        }
    }
}
