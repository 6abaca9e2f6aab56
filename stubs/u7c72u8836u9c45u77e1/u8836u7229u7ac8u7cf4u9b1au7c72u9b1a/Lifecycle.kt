// androidx.lifecycle types under the obfuscated names the view models import: the lifecycle
// observer marker and the mutable live data holder.
package u7c72u8836u9c45u77e1.u8836u7229u7ac8u7cf4u9b1au7c72u9b1a

typealias u7229u98b1_2 = androidx.lifecycle.LifecycleObserver

typealias u7ac8u77e1u8836u9b1au9c45<T> = androidx.lifecycle.MutableLiveData<T>
