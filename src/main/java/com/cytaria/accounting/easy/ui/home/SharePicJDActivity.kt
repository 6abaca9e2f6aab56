package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import java.io.File

/**
 * 分享图片：share 为 1 时是一笔账，为 2 时是一个月的收支；卡片画成图片后交给其他应用分享
 */
class SharePicJDActivity : BaseJDActivity() {

    /**
     * The card reads its lines from the extras once here. A share value of 2 gives the month card;
     * any other value, or none, gives the single-bill card.
     */
    override fun setLayoutId(): Int = R.layout.activity_share_pic

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        // In the month card each missing amount shows as "0". The month title has no such
        // fallback.
        val lines = if (intent.getIntExtra("share", 1) == 2) listOf(
            intent.getStringExtra("time"),
            "收入：" + (intent.getStringExtra("incomeAmount") ?: "0"),
            "支出：" + (intent.getStringExtra("expenditureAmount") ?: "0"),
            "结余：" + (intent.getStringExtra("balance") ?: "0"),
            "上月结余：" + (intent.getStringExtra("agoBalance") ?: "0")
        ) else listOf(
            intent.getStringExtra("billDate"),
            intent.getStringExtra("billTypeName") + " · " + intent.getStringExtra("billName"),
            intent.getStringExtra("billAmount")
        )
        findViewById<TextView>(R.id.tv_card).text = lines.joinToString("\n")
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_share), object : RxUtils.OnEvent {
            override fun onEventClick() {
                val card = findViewById<TextView>(R.id.tv_card)
                // The image takes the card's current laid-out size. It needs a nonzero width and
                // height, because createBitmap throws on 0.
                val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
                card.draw(Canvas(bitmap))
                // The file name is fixed, so each share overwrites the image from the previous
                // one.
                val file = File(filesDir, "share.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                // The authority has to match a FileProvider registered as "<package>.fileprovider"
                // whose paths include filesDir. Otherwise getUriForFile throws.
                val uri = FileProvider.getUriForFile(this@SharePicJDActivity, "$packageName.fileprovider", file)
                val intent = Intent(Intent.ACTION_SEND).setType("image/png")
                    .putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(Intent.createChooser(intent, "分享"))
            }
        })
    }
}
