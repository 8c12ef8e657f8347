/*
 * Coroutine block that issues the show request through the view model's repository API and leaves
 * the answer to a new ThunderCodeShowCallback. invoke creates a copy bound to the given
 * continuation and runs invokeSuspend once. Since the call is only enqueued, Unit comes back
 * before any reply.
 */
package thunder;

import core.Unit;

import functions.Function2;

import com.obdafen.android.ui.thunder.ThunderCodeViewModel;
import com.google.android.gms.internal.measurement.h2_2;

import continuation.Continuation;

import suspend.ContinuationImpl;

public final class ThunderCodeShowSuspend extends ContinuationImpl implements Function2 {
    public final ThunderCodeViewModel viewModel;

    public ThunderCodeShowSuspend(ThunderCodeViewModel viewModel, Continuation completion) {
        super(completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ThunderCodeShowSuspend(viewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ThunderCodeShowSuspend block = (ThunderCodeShowSuspend)create(scope, (Continuation)completion);
        Unit unit = Unit.INSTANCE;
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        // Each run gets its own callback, which holds only the view model.
        ThunderCodeShowCallback callback= new ThunderCodeShowCallback(viewModel);
        viewModel.repository.api.getThunderCodeShow().enqueue(callback);

        return Unit.INSTANCE;
    }
}
