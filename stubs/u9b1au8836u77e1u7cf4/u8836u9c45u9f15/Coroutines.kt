// kotlinx.coroutines under the obfuscated names the login view model imports: the IO dispatcher
// and withContext.
package u9b1au8836u77e1u7cf4.u8836u9c45u9f15

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object u7c3eu7675u9dd9u77e1u7c3e {
    fun 鬚鬚鷙貜籲(): CoroutineDispatcher = Dispatchers.IO
}

suspend fun <T> 糴蠶竈颱癵籲鼕癵簾(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
    withContext(context, block)
