/*
 * A coroutine body that passes the callback to the helper's ad prompt when enabled, and otherwise
 * reports three false values to it at once. As in the other coroutine bodies here, invoke makes a
 * fresh copy through create and runs its invokeSuspend once with Unit. invokeSuspend completes
 * without suspending.
 */
package app.mobile;

import com.google.android.gms.internal.measurement.h2_2;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import functions.Function3;
import suspending.ContinuationImpl;

public final class ApplyNotificationSetting extends ContinuationImpl implements Function2 {

    public final boolean enabled;

    public final DialogHelper dialogHelper;

    public final Function3 callback;

    public ApplyNotificationSetting(DialogHelper dialogHelper, Continuation continuation, Function3 callback, boolean enabled) {
        super(continuation);
        this.enabled = enabled;
        this.dialogHelper = dialogHelper;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ApplyNotificationSetting(this.dialogHelper, continuation, this.callback, this.enabled);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ApplyNotificationSetting applyNotificationSetting = (ApplyNotificationSetting) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        applyNotificationSetting.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        Function3 callback = this.callback;
        if (this.enabled) {
            // force is false, and the callback is handed to the prompt's listener rather than
            // invoked here.
            this.dialogHelper.showAdPrompt(callback, false);
        } else {
            // Unlike ToggleSetting, this path neither sets notificationChecked nor reports true in
            // the first position.
            Boolean bool = Boolean.FALSE;
            callback.invoke(bool, bool, bool);
        }
        return Unit.INSTANCE;
    }
}
