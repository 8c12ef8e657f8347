/*
 * Returns one of SplashActivity's ViewModel-related objects, picked by kind each time invoke runs,
 * so this one class serves as three separate providers.
 */
package app.splash;

import com.obdafen.android.ui.splash.SplashActivity;

public final class SplashActivityProvider extends b4.g_2 implements a4.a_2 {
    public final int kind;
    public final SplashActivity activity;

    public SplashActivityProvider(SplashActivity splashActivity, int kind) {
        super(0);
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke() {
        // kind 0 gives the default factory, kind 1 the ViewModelStore, and any other value the
        // default creation extras.
        switch (kind) {
            case 0:
                return activity.getDefaultViewModelProviderFactory();
            case 1:
                return activity.getViewModelStore();
            default:
                return activity.getDefaultViewModelCreationExtras();
        }
    }
}
