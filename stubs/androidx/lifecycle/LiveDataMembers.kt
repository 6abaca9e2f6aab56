// LiveData member that the view models call under an obfuscated name: publishes a value to the
// observers from any thread.
package androidx.lifecycle

fun <T> MutableLiveData<T>.鬚蠶矡糴(value: T?) = postValue(value)
