/*
 * Coroutine block that sends one request for the captured code through the view model's repository
 * API and leaves the reply to a ThunderCodeCallback holding the same view model, activity and
 * code. create copies the three captured values into a new instance bound to the given
 * continuation, and invoke builds that instance and runs invokeSuspend once. The request is only
 * enqueued, so invokeSuspend returns Unit at once and the outcome arrives later through the
 * callback.
 */
package thunder;

import core.Unit;

import functions.Function2;

import com.obdafen.android.ui.thunder.ThunderCodeActivity;
import com.obdafen.android.ui.thunder.ThunderCodeViewModel;
import com.google.android.gms.internal.measurement.h2_2;

import internal.StringUtils;

import continuation.Continuation;

import suspend.ContinuationImpl;

import data.ThunderRepository;

public final class FetchThunderCodeSuspend extends ContinuationImpl implements Function2 {
    public final ThunderCodeActivity activity;
    public final ThunderCodeViewModel viewModel;
    public final String code;

    public FetchThunderCodeSuspend(ThunderCodeViewModel viewModel, String code, ThunderCodeActivity activity, Continuation completion) {
        super(completion);
        this.viewModel = viewModel;
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new FetchThunderCodeSuspend(viewModel, code, activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        FetchThunderCodeSuspend block = (FetchThunderCodeSuspend) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        // The callback keeps the code so its retry paths can issue the same request again.
        ThunderCodeCallback callback = new ThunderCodeCallback(viewModel, activity,code);
        ThunderRepository repository = viewModel.repository;
        StringUtils.checkNotNullParameter("code",code);
        repository.api.getThunderCode(code).enqueue(callback);

        return Unit.INSTANCE;
    }
}
