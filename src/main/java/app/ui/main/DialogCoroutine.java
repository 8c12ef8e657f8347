/*
 * Coroutine body that shows a confirmation dialog about an update. create builds a fresh copy
 * bound to the same activity and a new continuation. f creates that copy and runs invokeSuspend at
 * once, so the dialog is shown in one step with no suspension point.
 */
package app.ui.main;

import F1.AppEnvironment;
import F1.DialogController;
import F1.WebViewHelper;

import com.obdafen.android.R;
import com.obdafen.android.ui.main.MainActivity;
import com.google.android.gms.internal.measurement.h2_2;

import java.util.Arrays;

/**
 * アップデートの確認ダイアログを表示するコルーチン。
 */
public final class DialogCoroutine extends T3.g_2 implements a4.p_2 {
    public final /* synthetic */ MainActivity activity;

    public DialogCoroutine(MainActivity mainActivity, R3.Continuation continuation) {
        super(continuation);
        activity = mainActivity;
    }

    @Override
    public final R3.Continuation create(Object scope, R3.Continuation continuation) {
        return new DialogCoroutine(activity, continuation);
    }

    @Override
    public final Object f(Object coroutineScope, Object continuation) {
        return ((DialogCoroutine) create(coroutineScope, (R3.Continuation) continuation)).invokeSuspend(N3.Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        MainActivity activity = this.activity;
        DialogController dialogController = WebViewHelper.getDialogController(activity);
        String title = activity.getString(R.string.available_update_title);
        String message = activity.getString(R.string.available_update_message);
        WebViewHelper.prepare();
        // The message resource is a format string, and the current date string fills its first
        // placeholder. UpdateDialogCallback is bound to the same activity.
        dialogController.showConfirmDialog(title, String.format(message, Arrays.copyOf(new Object[]{AppEnvironment.currentDateString()}, 1)), new UpdateDialogCallback(activity));
        return N3.Unit.a;
    }
}
