/*
 * Back-press callback for the splash screen: when its b() hook runs, it finishes the
 * SplashActivity it was built with.
 */
package app.splash;

import app.ime.s_2;

import com.obdafen.android.ui.splash.SplashActivity;

public final class SplashBackCallback extends s_2 {
    public final SplashActivity activity;

    public SplashBackCallback(SplashActivity splashActivity) {
        super(true);
        this.activity = splashActivity;
    }

    @Override
    public final void b() {
        activity.finish();
    }
}
