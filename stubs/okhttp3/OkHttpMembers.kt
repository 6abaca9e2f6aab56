// OkHttp members that the app calls under obfuscated names, as extensions handing on to the real
// OkHttp builder (one per call site's use: add an interceptor, set the connect and read timeouts).
package okhttp3

import java.util.concurrent.TimeUnit

fun OkHttpClient.Builder.蠶鱅鼕(interceptor: Interceptor): OkHttpClient.Builder = addInterceptor(interceptor)

fun OkHttpClient.Builder.籲蠶鱅矡(timeout: Long, unit: TimeUnit): OkHttpClient.Builder = connectTimeout(timeout, unit)

fun OkHttpClient.Builder.矡鬚(timeout: Long, unit: TimeUnit): OkHttpClient.Builder = readTimeout(timeout, unit)
