/*
 * Routes one value to a static SplashActivity handler chosen by kind, so the same class serves as
 * the FCM token, version-check and finish-affinity callback.
 */
package app.splash;

import a4.l_2;

import com.obdafen.android.data.model.VersionCheckModel;
import com.obdafen.android.ui.splash.SplashActivity;

public final class SplashResultHandler implements l_2 {
    public final int kind;
    public final SplashActivity activity;

    public SplashResultHandler(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override
    public final Object invoke(Object value) {
        // The value's type must match kind: 0 takes a String, 1 a VersionCheckModel, any other a
        // Boolean; a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                return SplashActivity.onFcmTokenReceived(activity, (String) value);
            case 1:
                return SplashActivity.onVersionCheckResult(activity, (VersionCheckModel) value);
            default:
                return SplashActivity.onFinishAffinityRequested(activity, (Boolean) value);
        }
    }
}
