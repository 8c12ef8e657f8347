/*
 * Each invocation calls a static MainActivity factory with the captured activity:
 * provideMainController for variant 0 and provideSettingViewModel for any other value.
 */
package app.ui.main;

import com.obdafen.android.ui.main.MainActivity;

import functions.Function0;

// The variant selects which lazily created value of the activity is returned.
public final class MainActivityProvider implements Function0 {
    public final int variant;

    public final MainActivity activity;

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return MainActivity.provideMainController(this.activity);
            default:
                return MainActivity.provideSettingViewModel(this.activity);
        }
    }

    public MainActivityProvider(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }
}
