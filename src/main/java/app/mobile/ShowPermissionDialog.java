/*
 * A coroutine body that builds and shows a permission dialog from a layout resource, with texts
 * that depend on the Android version. It inflates the layout through the builder's context and
 * keeps the layout's confirm button on the builder. It then wires the controller's confirm handler
 * and stores the created dialog in DialogHolder.current before showing it. Because of that
 * assignment, a later dialog from ShowTextDialog or ShowWebDialog replaces the stored reference.
 */
package app.mobile;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.internal.measurement.h2_2;

import alert.DialogParams;
import core.Unit;
import coroutines.Continuation;
import dialogs.DialogBuilder;
import dialogstate.DialogHolder;
import functions.Function2;
import suspending.ContinuationImpl;

public final class ShowPermissionDialog extends ContinuationImpl implements Function2 {

    public final DialogController dialogController;

    public ShowPermissionDialog(DialogController dialogController, Continuation continuation) {
        super(continuation);
        this.dialogController = dialogController;
    }

    @Override
    public final Continuation create(Object scope, Continuation continuation) {
        return new ShowPermissionDialog(this.dialogController, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        ShowPermissionDialog showPermissionDialog = (ShowPermissionDialog) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        showPermissionDialog.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h2_2.e0(result);
        DialogController dialogController = this.dialogController;
        DialogBuilder dialogBuilder = new DialogBuilder(dialogController.context, 0);
        // Inflated with no parent. If inflation yields null, the button lookup and
        // version-specific setup are skipped, but the dialog is still created and shown.
        View inflate = LayoutInflater.from(((DialogParams) dialogBuilder.params).context).inflate(2131492916, null);
        dialogBuilder.customView = inflate;
        if (inflate != null) {
            dialogBuilder.confirmButton = (AppCompatButton) inflate.findViewById(2131296408);
            // From API level 33 (Android 13), two extra text views are shown and two labels get
            // one pair of strings. On older versions those views are gone and the labels get
            // another pair.
            if (Build.VERSION.SDK_INT >= 33) {
                ((TextView) inflate.findViewById(2131296714)).setVisibility(View.VISIBLE);
                ((TextView) inflate.findViewById(2131296715)).setVisibility(View.VISIBLE);
                ((TextView) inflate.findViewById(2131296733)).setText(inflate.getContext().getString(2131820794));
                ((TextView) inflate.findViewById(2131296734)).setText(inflate.getContext().getString(2131820798));
            } else {
                ((TextView) inflate.findViewById(2131296714)).setVisibility(View.GONE);
                ((TextView) inflate.findViewById(2131296715)).setVisibility(View.GONE);
                ((TextView) inflate.findViewById(2131296733)).setText(inflate.getContext().getString(2131820797));
                ((TextView) inflate.findViewById(2131296734)).setText(inflate.getContext().getString(2131820801));
            }
        }
        // Confirm taps go to the controller's handler, not to this class.
        dialogBuilder.setConfirmHandler(dialogController.confirmHandler);
        (DialogHolder.current = dialogBuilder.create()).show();
        return Unit.INSTANCE;
    }
}
