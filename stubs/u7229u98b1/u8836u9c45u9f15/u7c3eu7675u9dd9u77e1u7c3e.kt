// kotlinx.coroutines' Dispatchers under the obfuscated name the export screen imports: the main
// dispatcher.
package u7229u98b1.u8836u9c45u9f15

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object u7c3eu7675u9dd9u77e1u7c3e {
    fun 糴蠶竈颱癵籲鼕癵簾(): CoroutineDispatcher = Dispatchers.Main
}
