/*
 * One click listener reused for five unrelated buttons: the action code picks a branch and also
 * fixes which type the stored listener object is cast to. The branches forward to a
 * settings-screen handler, dismiss a popup's dialog, empty a text field, run an icon callback, or
 * flip password masking on a text view. The two text-field branches then ask their delegate to
 * refresh its icon.
 */
package app.settings.listeners;

import alerts.AppAlertDialog;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdafen.android.ui.settings.SettingActivity;

import popup.PopupController;

import textfield.ClearTextDelegate;
import textfield.IconClickDelegate;
import textfield.PasswordToggleDelegate;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Must match action: SettingActivity for 0, PopupController for 1, ClearTextDelegate for 2,
     * IconClickDelegate for 3, PasswordToggleDelegate for 4; otherwise the cast throws
     * ClassCastException at click time.
     */
    public final Object listener;

    public ActionClickListener(int action, Object listener) {
        this.action = action;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingActivity.onTransparentBtnClicked((SettingActivity) this.listener, view);
                return;
            case 1:
                AppAlertDialog dialog = ((PopupController) this.listener).dialog;
                // A popup without a dialog turns the click into a no-op.
                if (dialog == null) {
                    return;
                }
                dialog.dismiss();
                return;
            case 2:
                ClearTextDelegate clearTextDelegate = (ClearTextDelegate) this.listener;
                EditText editText = clearTextDelegate.editText;
                // With no field attached there is nothing to clear, and the icon is left as it is.
                if (editText == null) {
                    return;
                }
                Editable text = editText.getText();
                if (text != null) {
                    text.clear();
                }
                // Runs even when getText returned null, so the icon follows the field's current
                // state.
                clearTextDelegate.refreshIcon();
                return;
            case 3:
                ((IconClickDelegate) this.listener).onIconClicked();
                return;
            case 4:
                PasswordToggleDelegate passwordDelegate = (PasswordToggleDelegate) this.listener;
                TextView textView = passwordDelegate.textView;
                if (textView == null) {
                    return;
                }
                // Read before the transformation method is swapped, so the cursor can be put back
                // where it was afterwards.
                int selectionEnd = textView.getSelectionEnd();
                TextView textView2 = passwordDelegate.textView;
                // Masked text becomes plain by removing the method; anything else, including no
                // method, gets the shared PasswordTransformationMethod instance and is masked.
                if (textView2 != null && textView2.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    passwordDelegate.textView.setTransformationMethod(null);
                } else {
                    passwordDelegate.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // getSelectionEnd gives -1 when the view has no selection, so the restore is
                // skipped then; a cursor at 5 goes back to 5.
                if (selectionEnd >= 0) {
                    passwordDelegate.textView.setSelection(selectionEnd);
                }
                passwordDelegate.refreshIcon();
                return;
            default:
                ((com.google.android.material.datepicker.k_2) this.listener).H();
                throw null;
        }
    }
}
