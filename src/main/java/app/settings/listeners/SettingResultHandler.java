/*
 * Function that hands an asynchronous result back to SettingActivity and returns what its handler
 * returns: action 0 treats the value as the save outcome, and any other action treats it as loaded
 * push info.
 */
package app.settings.listeners;

import com.obdafen.android.data.model.PushInfoModel;
import com.obdafen.android.ui.settings.SettingActivity;

import functions.Function1;

public final class SettingResultHandler implements Function1 {
    public final int action;
    public final SettingActivity activity;

    public SettingResultHandler(SettingActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        // The value must fit the action's cast, Boolean or PushInfoModel, or a ClassCastException
        // is thrown; null passes either cast.
        switch (this.action) {
            case 0:
                return SettingActivity.onSettingSaved(this.activity, (Boolean) value);
            default:
                return SettingActivity.onPushInfoLoaded(this.activity, (PushInfoModel) value);
        }
    }
}
