package com.cytaria.accounting.easy.host;

import com.cytaria.accounting.easy.api.EasyApiService;
import com.cytaria.accounting.easy.api.EasyRetrofitClientJD;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/** Calls the app's own API client from a test and waits for the answer. */
public final class Api {
    public interface Call<T> {
        /**
         * A Kotlin suspend function as Java sees it: an extra Continuation, returning the result
         * or COROUTINE_SUSPENDED.
         */
        Object run(EasyApiService service, Continuation<? super T> continuation);
    }

    private Api() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T call(Call<T> call) throws InterruptedException {
        // A new client is built for every call.
        EasyApiService service = new EasyRetrofitClientJD(1).getService();
        Function2<Object, Continuation<? super T>, Object> block = (scope, continuation) -> call.run(service, continuation);
        // runBlocking holds the test thread until the call completes, and exceptions from the call
        // surface here. The raw Function2 cast is needed because the lambda's receiver is typed
        // Object, not CoroutineScope.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (Function2) block);
    }
}
