/*
 * On each invoke, supplies one of the parts needed to obtain SettingActivity's view model: action
 * 0 the default factory, 1 the ViewModelStore, and any other value the default creation extras.
 * Nothing is cached; every call asks the activity again.
 */
package app.settings.listeners;

import runtime.Lambda;

import com.obdafen.android.ui.settings.SettingActivity;

import functions.Function0;

public final class ViewModelSource extends Lambda implements Function0 {
    public final int action;
    public final SettingActivity activity;

    public ViewModelSource(SettingActivity activity, int action) {
        super(0);
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
