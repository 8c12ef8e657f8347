/*
 * Dialog button listener for MainActivity. Confirming finishes the activity through doFinished,
 * and dismissing does nothing. applySettings passes a settings map to an UpdatePushTokenTask
 * launched on the I/O dispatcher in a scope taken from the setting view model.
 */
package app.ui.main;

import dialogs.DialogButtonListener;

import androidx.lifecycle.S_2;

import com.obdafen.android.ui.main.MainActivity;
import com.obdafen.android.ui.settings.SettingViewModel;

import java.util.Map;

import app.settings.listeners.UpdatePushTokenTask;
import concurrency.AppDispatchers;
import concurrency.BuildersKt;

public final class SettingsCallback implements DialogButtonListener {
    public final MainActivity activity;

    public SettingsCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void applySettings(Map map) {
        // The setting view model is fetched from the activity at call time, each time settings are
        // applied.
        SettingViewModel settingViewModel = this.activity.getSettingViewModel();
        settingViewModel.getClass();
        BuildersKt.launch(S_2.g(settingViewModel), AppDispatchers.ioDispatcher, new UpdatePushTokenTask(settingViewModel, map, null), 2);
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onConfirm() {
        this.activity.doFinished();
    }
}
