// kotlinx.coroutines under the names the splash screen imports: the IO dispatcher, a scope on a
// dispatcher, and launching in it.
package async.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object IoDispatcherProvider {
    fun getIo(): CoroutineContext = kotlinx.coroutines.Dispatchers.IO
}

object Dispatchers {
    fun createScope(context: CoroutineContext) = CoroutineScope(context)
}

object CoroutineBuilders {
    fun launch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)
}
