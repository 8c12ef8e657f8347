/*
 * A function object whose variant picks its job. 0 forwards a permission-grant Boolean to the
 * activity, and 1 forwards an app event. Any other value requires a non-null argument, ignores it
 * and returns a random integer of at least 65536.
 */
package app.ui.main;

import com.obdafen.android.ui.main.MainActivity;

import random.RandomBase;
import random.RandomSource;

import events.AppEvent;

import functions.Function1;

import checks.StringUtils;

public final class MainActivityHandler implements Function1 {
    public final int variant;

    public MainActivityHandler(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.variant) {
            case 0:
                return MainActivity.onPermissionResult((Boolean) value);
            case 1:
                return MainActivity.onAppEvent((AppEvent) value);
            default:
                StringUtils.checkParameterNotNull("it", value);
                RandomBase randomBase = RandomSource.defaultInstance;
                // Random value in the range [65536, Integer.MAX_VALUE].
                return Integer.valueOf(RandomSource.defaultInstance.platformRandom().nextInt(2147418112) + 65536);
        }
    }
}
