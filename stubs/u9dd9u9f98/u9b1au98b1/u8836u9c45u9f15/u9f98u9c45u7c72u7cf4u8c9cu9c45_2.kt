// ImmersionBar (status bar styling) under the obfuscated name the base activity imports: with(),
// the dark status bar font switch and init(), handing on to the real ImmersionBar.
package u9dd9u9f98.u9b1au98b1.u8836u9c45u9f15

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar

class u9f98u9c45u7c72u7cf4u8c9cu9c45_2 private constructor(private val bar: ImmersionBar) {
    fun 齇鱅貜鬚鷙颱竈貜(darkFont: Boolean) = apply { bar.statusBarDarkFont(darkFont) }

    fun 颱齇蠶爩貜鬚() = bar.init()

    companion object {
        @JvmStatic
        fun 龘蠶鬚矡鱅龘鷙(activity: Activity) = u9f98u9c45u7c72u7cf4u8c9cu9c45_2(ImmersionBar.with(activity))
    }
}
