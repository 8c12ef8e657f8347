/*
 * A coroutine body that marks the helper's ad alarm check as done, then either asks the user
 * through a message dialog or reports the saved ad alarm preference straight to the callback.
 * create copies the captured helper, callback and flag into a fresh instance for the given
 * continuation. invoke builds that copy and runs its invokeSuspend once with Unit, and
 * invokeSuspend finishes without suspending. The callback takes three Boolean values. On the
 * stored-setting path they are the saved preference, true and false.
 */
package app.mobile;

import android.content.Context;

import com.google.android.gms.internal.measurement.h2_2;

import core.Unit;
import coroutines.Continuation;
import functions.Function2;
import functions.Function3;
import prompts.PromptResultListener;
import suspending.ContinuationImpl;

public final class AlarmSettingCheck extends ContinuationImpl implements Function2 {

    public final DialogHelper dialogHelper;

    public final boolean skipDialog;

    public final Function3 callback;

    public AlarmSettingCheck(DialogHelper dialogHelper, Continuation continuation, Function3 callback, boolean skipDialog) {
        super(continuation);
        this.dialogHelper = dialogHelper;
        this.skipDialog = skipDialog;
        this.callback = callback;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new AlarmSettingCheck(this.dialogHelper, continuation, this.callback, this.skipDialog);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        AlarmSettingCheck alarmSettingCheck = (AlarmSettingCheck) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        alarmSettingCheck.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        DialogHelper dialogHelper = this.dialogHelper;
        // Set before branching, so the flag is true whether a dialog is shown or the stored value
        // is reported.
        dialogHelper.adAlarmChecked = true;
        Function3 callback = this.callback;
        Context context = dialogHelper.context;
        if (!this.skipDialog) {
            // This path does not call the callback here. It is handed to a PromptResultListener
            // together with this helper, and that listener receives the dialog's result.
            WebViewHelper.getDialogController(context).showMessageDialog(false, context.getString(2131820785),
                    context.getString(2131820784), context.getString(2131820812), context.getString(2131820810),
                    new PromptResultListener(2, callback, dialogHelper));
        } else {
            // Report the stored ad alarm setting without asking again
            callback.invoke(WebViewHelper.getSharedUtils(context).preferences.getBoolean("settingReceiveAdAlarm", false),
                    Boolean.TRUE, Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
