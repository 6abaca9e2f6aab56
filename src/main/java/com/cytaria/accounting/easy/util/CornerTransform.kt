package com.cytaria.accounting.easy.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide 圆角：按 radius（像素）裁出圆角，setExceptCorner 指定的角保持直角
 */
class CornerTransform(context: Context?, private val radius: Float) : BitmapTransformation() {
    private var exceptLeftTop = false
    private var exceptRightTop = false
    private var exceptLeftBottom = false
    private var exceptRightBottom = false

    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        exceptLeftTop = leftTop
        exceptRightTop = rightTop
        exceptLeftBottom = leftBottom
        exceptRightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Center-crop first so the shader's bitmap is exactly outWidth by outHeight, and CLAMP
        // never has to stretch edge pixels.
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        val w = outWidth.toFloat()
        val h = outHeight.toFloat()
        // All four corners are rounded here. Each excepted corner is then filled back to square
        // with a radius-by-radius block from the same shader. For example, radius 20 on a 100x60
        // output fills x 80..100, y 40..60 for the bottom right.
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        if (exceptLeftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (exceptRightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (exceptLeftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (exceptRightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key holds the radius and all four flags, so two settings that differ never share a
        // disk cache entry.
        messageDigest.update(("CornerTransform$radius$exceptLeftTop$exceptRightTop$exceptLeftBottom$exceptRightBottom").toByteArray())
    }

    override fun equals(other: Any?): Boolean = other is CornerTransform && other.radius == radius &&
        other.exceptLeftTop == exceptLeftTop && other.exceptRightTop == exceptRightTop &&
        other.exceptLeftBottom == exceptLeftBottom && other.exceptRightBottom == exceptRightBottom

    /**
     * Uses the radius only. This stays consistent with equals, because equal transforms always
     * share a radius.
     */
    override fun hashCode(): Int = radius.hashCode()
}
