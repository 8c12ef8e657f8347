/*
 * A coroutine body that makes one blocking Retrofit request to the given endpoint through the
 * shared ApiService and logs the outcome under the tag "p". It logs the response body on success
 * and an empty entry otherwise, and returns only Unit.
 */
package app.ui.main;

import app.api.ApiService;
import app.log.Logs;
import app.logging.LogTree;
import app.mobile.ApiClients;
import app.network.RetrofitFactory;

import com.google.android.gms.internal.measurement.h2_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class RetrofitFetchContinuation extends SuspendLambda implements Function2 {
    public final String endpoint;

    public RetrofitFetchContinuation(String endpoint, Continuation continuation) {
        super(2, continuation);
        this.endpoint = endpoint;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new RetrofitFetchContinuation(this.endpoint, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((RetrofitFetchContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            h2_2.e0(result);
            RetrofitFactory retrofitFactory = ApiClients.factory;
            Retrofit retrofit = ApiClients.retrofit;
            retrofitFactory.getClass();
            Object create = retrofit.create(ApiService.class);
            // execute() blocks the coroutine's current thread for the whole request.
            Response execute = ((ApiService) create).fetch(endpoint).execute();
            // Unsuccessful responses are not thrown; they only log an empty entry.
            if (execute.isSuccessful()) {
                Logs.tree.tag("p");
                LogTree.log(execute.body());
            } else {
                Logs.tree.tag("p");
                LogTree.logEmpty();
            }
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // Exceptions from the request, checked ones included, propagate unchanged to the
            // coroutine's caller.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows the checked exceptions of the blocking call without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
