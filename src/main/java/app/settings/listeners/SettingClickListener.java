/*
 * Click listener for the settings checkboxes. It forwards the click, together with the activity
 * and its checkbox, to one static SettingActivity handler picked by action: 0 for data use, 1 for
 * service push, 2 for marketing push.
 */
package app.settings.listeners;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.obdafen.android.ui.settings.SettingActivity;

public final class SettingClickListener implements View.OnClickListener {
    public final int action;
    public final SettingActivity activity;
    /**
     * Passed through unchanged to whichever handler the action selects.
     */
    public final AppCompatCheckBox checkBox;

    public SettingClickListener(SettingActivity activity, AppCompatCheckBox checkBox, int action) {
        this.action = action;
        this.activity = activity;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SettingActivity.onUseDataClicked(this.activity, this.checkBox, view);
                return;
            case 1:
                SettingActivity.onServicePushClicked(this.activity, this.checkBox, view);
                return;
            case 2:
                SettingActivity.onMarketingPushClicked(this.activity, this.checkBox, view);
                return;
            // Every other action, e.g. 3 or -1, goes to the night-push handler.
            default:
                SettingActivity.onNightPushClicked(this.activity, this.checkBox, view);
                return;
        }
    }
}
