/*
 * A coroutine body that shows a dialog with the title and message given to its constructor. It
 * inflates a layout through the builder's context and puts the two strings into the title and
 * message views found there. It then makes the dialog cancelable and stores the created dialog in
 * DialogHolder.current before showing it. That assignment replaces any dialog reference left there
 * by the other dialog bodies.
 */
package app.mobile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.internal.measurement.h2_2;

import alert.DialogParams;
import core.Unit;
import coroutines.Continuation;
import dialogs.DialogBuilder;
import dialogstate.DialogHolder;
import functions.Function2;
import suspending.ContinuationImpl;

public final class ShowTextDialog extends ContinuationImpl implements Function2 {

    public final DialogController dialogController;

    public final String title;

    public final String message;

    public ShowTextDialog(DialogController dialogController, String title, String message, Continuation continuation) {
        super(continuation);
        this.dialogController = dialogController;
        this.title = title;
        this.message = message;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ShowTextDialog(this.dialogController, this.title, this.message, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ShowTextDialog showTextDialog = (ShowTextDialog) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        showTextDialog.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        DialogController dialogController = this.dialogController;
        DialogBuilder dialogBuilder = new DialogBuilder(dialogController.context, 0);
        DialogParams params = (DialogParams) dialogBuilder.params;
        // If inflation returns null, no text is set, but the dialog is still built and shown.
        View inflate = LayoutInflater.from(params.context).inflate(2131492983, null);
        dialogBuilder.customView = inflate;
        if (inflate != null) {
            dialogBuilder.titleView = (TextView) inflate.findViewById(2131296711);
            dialogBuilder.messageView = (TextView) inflate.findViewById(2131296712);
            TextView textView = dialogBuilder.titleView;
            // Each view lookup may return null, and a null view is skipped rather than failing.
            if (textView != null) {
                textView.setText(this.title);
            }
            TextView textView2 = dialogBuilder.messageView;
            if (textView2 != null) {
                textView2.setText(this.message);
            }
        }
        // Both Back and touches outside the dialog cancel it. The controller's loadingHandler is
        // stored as onDismiss on the same params object the builder uses.
        dialogBuilder.cancelable = true;
        dialogBuilder.canceledOnTouchOutside = true;
        // onDismiss is set on the params cast above, which is the same object held in
        // dialogBuilder.params.
        params.onDismiss = dialogController.loadingHandler;
        (DialogHolder.current = dialogBuilder.create()).show();
        return Unit.INSTANCE;
    }
}
