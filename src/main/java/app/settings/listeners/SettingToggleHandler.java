/*
 * Function serving two callbacks, where action decides the types of target and owner. With 0 they
 * are a checkbox and SettingActivity, which updateCheckBox receives along with the checked state.
 * Otherwise they are a ValueHolder and a PushTokenManager. A null token changes nothing and still
 * yields Unit.
 */
package app.settings.listeners;

import app.mobile.AppEnvironment;
import app.mobile.PushTokenManager;

import android.content.Context;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obdafen.android.ui.settings.SettingActivity;

import functions.Function1;
import lang.Unit;
import runtime.ValueHolder;

public final class SettingToggleHandler implements Function1 {
    public final int action;
    public final Object target;
    public final Object owner;

    public SettingToggleHandler(int action, Object target, Object owner) {
        this.action = action;
        this.target = target;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object value) {
        // Action 0 passes the checked state to updateCheckBox; every other action treats value as a
        // push token.
        switch (this.action) {
            case 0:
                SettingActivity activity = (SettingActivity) this.owner;
                Boolean checked = (Boolean) value;
                return SettingActivity.updateCheckBox((AppCompatCheckBox) this.target, activity, checked);
            default:
                // Keeps the new FCM token and stores it in the app preferences.
                String fcmToken = (String) value;
                if (fcmToken != null) {
                    ((ValueHolder) this.target).value = fcmToken;
                    Context context = ((PushTokenManager) this.owner).context;
                    // Without a context, the token stays only in the holder and is not written
                    // under the fcmPushToken key.
                    if (context != null) {
                        AppEnvironment.getInstance(context).putString("fcmPushToken", fcmToken);
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
