/*
 * Dismiss listener that, when the owner has a pendingCallback, clears its activity controller's
 * dialog with setDialog(null, false), then always releases its DialogManager.
 */
package app.mobile;

import A1.SettingsCallback;

import android.content.DialogInterface;

import r3.DialogManager;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final DialogController owner;
    public final DialogManager dialog;

    public DialogDismissHandler(DialogController owner, DialogManager dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        SettingsCallback settingsCallback = owner.pendingCallback;
        if (settingsCallback != null) {
            settingsCallback.activity.getMainController().setDialog(null, false);
        }
        DialogManager.release(dialog);
    }
}
