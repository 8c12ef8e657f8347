/*
 * Cancel listener that calls onClose on the owner's pendingListener, if one is set, and then
 * always releases its DialogManager.
 */
package app.mobile;

import G1.DialogButtonListener;

import android.content.DialogInterface;

import r3.DialogManager;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    public final DialogController owner;
    public final DialogManager dialog;

    public DialogCancelHandler(DialogController owner, DialogManager dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        DialogButtonListener dialogButtonListener = owner.pendingListener;
        if (dialogButtonListener != null) {
            dialogButtonListener.onClose();
        }
        DialogManager.release(dialog);
    }
}
