/*
 * Coroutine body that forwards a stored retry flag to the activity. create copies both the
 * activity and the flag into a fresh instance with the new continuation. f creates that instance
 * and runs invokeSuspend at once, which makes one call and completes with Unit without suspending.
 */
package app.ui.main;

import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.h2_2;

/**
 * MainActivity#pushReceiveAgreementRetry を呼び出すコルーチン。
 */
public final class ReceiveAgreementRetry extends T3.g_2 implements a4.p_2 {
    public final /* synthetic */ MainActivity activity;
    /**
     * When launched from MenuCallbacks.launchReceiveAgreement, this is that object's closing flag.
     */
    public final /* synthetic */ boolean retry;

    public ReceiveAgreementRetry(MainActivity mainActivity, boolean toRetry, R3.Continuation continuation) {
        super(continuation);
        activity = mainActivity;
        retry = toRetry;
    }

    @Override
    public final R3.Continuation create(Object scope, R3.Continuation continuation) {
        return new ReceiveAgreementRetry(activity, retry, continuation);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        return ((ReceiveAgreementRetry) create(coroutineScope, (R3.Continuation) continuation)).invokeSuspend(N3.Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        activity.pushReceiveAgreementRetry(retry);
        return N3.Unit.a;
    }
}
