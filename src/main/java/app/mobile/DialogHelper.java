/*
 * Holds a context and two check flags that the coroutine bodies set, and shows the alarm and ad
 * message dialogs. Both show methods take all four dialog texts from the context's string
 * resources. They pass the callback and force flag to a listener, which receives the dialog's
 * result; neither method calls the callback itself.
 */
package app.mobile;

import android.content.Context;

import com.google.android.gms.internal.measurement.K1_2;

import functions.Function3;
import intrinsics.StringUtils;
import listeners.AdPromptListener;

public final class DialogHelper {

    /**
     * Set to true by ToggleSetting before it acts; this class never reads it.
     */
    public boolean notificationChecked;
    /**
     * Set to true by AlarmSettingCheck before it shows its dialog or reports the saved value.
     */
    public boolean adAlarmChecked;
    public final Context context;

    public DialogHelper(Context context) {
        StringUtils.checkNotNullParameter("context", context);
        this.context = context;
    }

    public final void showAlarmPrompt(Function3 callback, boolean force) {
        Context context = this.context;
        WebViewHelper.getDialogController(context).showMessageDialog(false, context.getString(2131820824),
                context.getString(2131820823), context.getString(2131820812), context.getString(2131820810),
                new K1_2(this, force, callback));
    }

    public final void showAdPrompt(Function3 callback, boolean force) {
        Context context = this.context;
        WebViewHelper.getDialogController(context).showMessageDialog(false, context.getString(2131820572),
                context.getString(2131820571), context.getString(2131820812), context.getString(2131820810),
                new AdPromptListener(this, force, callback));
    }
}
