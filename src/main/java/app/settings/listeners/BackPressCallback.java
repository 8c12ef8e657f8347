/*
 * Handles back presses on the settings screen: if SettingActivity reports changed setting values,
 * it sets isChangeSettingCheck and starts saving; otherwise it finishes the activity at once.
 */
package app.settings.listeners;

import navigation.BackCallback;

import com.obdafen.android.ui.settings.SettingActivity;

public final class BackPressCallback extends BackCallback {
    public final SettingActivity activity;

    public BackPressCallback(SettingActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleBackPressed() {
        if (activity.isChangeSettingValue()) {
            activity.isChangeSettingCheck = true;
            activity.saveSettingChanges();
        } else {
            activity.finishActivity();
        }
    }
}
