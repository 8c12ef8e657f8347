/*
 * A coroutine body that marks the helper's notification check as done. When enabled, it then
 * passes the callback to the ad prompt; otherwise it reports true, false, false to the callback at
 * once. It differs from ApplyNotificationSetting in setting notificationChecked and in the first
 * value it reports.
 */
package app.mobile;

import com.google.android.gms.internal.measurement.h2_2;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import functions.Function3;
import suspending.ContinuationImpl;

public final class ToggleSetting extends ContinuationImpl implements Function2 {

    public final DialogHelper dialogHelper;

    public final boolean enabled;

    public final Function3 callback;

    public ToggleSetting(DialogHelper dialogHelper, Continuation continuation, Function3 callback, boolean enabled) {
        super(continuation);
        this.dialogHelper = dialogHelper;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ToggleSetting(this.dialogHelper, continuation, this.callback, this.enabled);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ToggleSetting toggleSetting = (ToggleSetting) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        toggleSetting.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        DialogHelper dialogHelper = this.dialogHelper;
        // Set before branching, so the flag is true on both paths.
        dialogHelper.notificationChecked = true;
        Function3 callback = this.callback;
        if (this.enabled) {
            // force is false. The callback goes to the ad prompt's listener and is not invoked
            // here.
            dialogHelper.showAdPrompt(callback, false);
        } else {
            Boolean bool = Boolean.TRUE;
            Boolean bool2 = Boolean.FALSE;
            callback.invoke(bool, bool2, bool2);
        }
        return Unit.INSTANCE;
    }
}
