// androidx MultiDex under the obfuscated name the Application calls from attachBaseContext.
package u7c72u8836u9c45u77e1.u7675u7c72u7c3eu9f98u9f98u9f47u9f47u9c45

import android.content.Context
import androidx.multidex.MultiDex

object u8836u9c45u9f15 {
    @JvmStatic
    fun 爩颱(base: Context) = MultiDex.install(base)
}
