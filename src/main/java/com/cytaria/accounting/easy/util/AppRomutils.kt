package com.cytaria.accounting.easy.util

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings

/**
 * 各厂商系统的权限状态与设置页：悬浮窗、后台弹出界面、锁屏显示、电池优化
 */
object AppRomutils {
    /**
     * Each permission table name is appended to this URI.
     */
    private const val VIVO_PERMISSION = "content://com.vivo.permissionmanager.provider.permission/"

    fun checkFloatPermission(context: Context): Boolean = Settings.canDrawOverlays(context)

    /** 1 为未开启，0 为已开启 */
    fun getFloatPermissionStatus(context: Context): Int = if (checkFloatPermission(context)) 0 else 1

    /** vivo 后台弹出界面：1 为未开启，0 为已开启 */
    fun getvivoBgStartActivityPermissionStatus(context: Context): Int = vivoState(context, "start_bg_activity")

    /** vivo 锁屏显示：1 为未开启，0 为已开启 */
    fun getVivoLockStatus(context: Context): Int = vivoState(context, "control_locked_screen_action")

    /**
     * A missing provider, a null cursor, no matching row, or any exception all read as 1, meaning
     * not granted.
     */
    private fun vivoState(context: Context, table: String): Int = try {
        context.contentResolver.query(Uri.parse(VIVO_PERMISSION + table), null, "pkgname = ?",
            arrayOf(context.packageName), null)?.use {
            // If the column is missing, getColumnIndexOrThrow throws. The catch below turns that
            // into 1.
            if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow("currentstate")) else 1
        } ?: 1
    } catch (e: Exception) {
        1
    }

    /** 小米锁屏显示（权限码 10020） */
    fun canShowLockView(context: Context): Boolean = miuiOpAllowed(context, 10020)

    /** 小米后台弹出界面（权限码 10021） */
    fun canBackgroundStart(context: Context): Boolean = miuiOpAllowed(context, 10021)

    private fun miuiOpAllowed(context: Context, op: Int): Boolean = try {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // The int-code overload of checkOpNoThrow is reached by reflection. If the method is
        // missing or the call fails, the result is false.
        val method = AppOpsManager::class.java.getMethod("checkOpNoThrow", Int::class.java, Int::class.java, String::class.java)
        method.invoke(appOps, op, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        false
    }

    /** 已加入电池优化白名单 */
    fun isBzEnabled(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(context.packageName)

    /**
     * The vivo page is addressed by its explicit class name. When it does not resolve, start falls
     * back to the app details page.
     */
    fun goVivoMainager(activity: Activity) = start(activity, Intent().apply {
        setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
        putExtra("packagename", activity.packageName)
    })

    fun goMiMainager(activity: Activity) = start(activity, Intent("miui.intent.action.APP_PERM_EDITOR").apply {
        putExtra("extra_pkgname", activity.packageName)
    })

    /**
     * This opens the overlay permission page for this app directly.
     */
    fun requestFloatPermission(activity: Activity) =
        start(activity, Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))

    /** 厂商设置页不存在时打开本应用的详情页 */
    private fun start(activity: Activity, intent: Intent) {
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        } else {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName)))
        }
    }
}
