/*
 * Shows this activity as a full-width window pinned to the bottom of the screen and plays the
 * frame animation of its image view. The animation starts once the layout is inflated and is
 * stopped on destroy if it is still running.
 */
package com.cytaria.accounting.easy.ui.mine

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.cytaria.accounting.easy.R

class UsageDialogActivity : AppCompatActivity() {

    /**
     * Held as a field so that onDestroy can stop the same animation that onCreate started. It
     * stays null until onCreate runs.
     */
    private var drawable: AnimationDrawable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usage_dialog)
        window.setGravity(Gravity.BOTTOM)
        // Assigning the edited attributes back to the window is what applies the new width and
        // height.
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp

        val imgView = findViewById<ImageView>(R.id.iv_usage_anim)
        // The cast throws if the image's drawable is not an AnimationDrawable.
        drawable = imgView.drawable as AnimationDrawable
        drawable?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        drawable?.apply {
            if (isRunning) stop()
        }
    }

}
