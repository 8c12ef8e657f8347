package thunder;

import core.Unit;

import functions.Function2;

import com.obdafen.android.ui.thunder.ThunderCodeActivity;
import com.obdafen.android.ui.thunder.ThunderCodeViewModel;
import com.google.android.gms.internal.measurement.h2_2;

import internal.StringUtils;

import coroutines.CoroutineScope;

import continuation.Continuation;

import suspend.ContinuationImpl;

import data.ThunderRepository;

/**
 * This block does not suspend. It enqueues getThunderCode and returns, and the result arrives on
 * the callback.
 */
public final class FetchThunderCodeSuspend extends ContinuationImpl implements Function2 {
    public final ThunderCodeActivity activity;
    public final ThunderCodeViewModel viewModel;
    public final String code;

    public FetchThunderCodeSuspend(ThunderCodeViewModel viewModel, String code, ThunderCodeActivity thunderCodeActivity, Continuation completion) {
        super(completion);
        this.viewModel = viewModel;
        this.code = code;
        this.activity = thunderCodeActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        final ThunderCodeActivity thunderCodeActivity = activity;
        // The scope argument is unused. Each run gets a fresh instance bound to the given
        // continuation.
        return new FetchThunderCodeSuspend(viewModel, code, thunderCodeActivity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        FetchThunderCodeSuspend block = (FetchThunderCodeSuspend) create((CoroutineScope  ) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        // Runs the block at once and returns Unit, whatever invokeSuspend returns.
        block.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        h2_2.e0(obj);
        final ThunderCodeViewModel model = viewModel;
        // A new callback for each run. A retry from that callback launches this block again.
        ThunderCodeCallback callback = new ThunderCodeCallback(model, activity,code);
        ThunderRepository repository = model.repository;
        String str = code;
        StringUtils.checkNotNullParameter("code",str);
        // The call is asynchronous, so this returns before any response arrives.
        repository.api.getThunderCode(str).enqueue(callback);

        return Unit.INSTANCE;
    }
}
