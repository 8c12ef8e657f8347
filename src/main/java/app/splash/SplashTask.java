/*
 * Dialog button handler for the splash screen whose effect depends on kind. For kind 0 the
 * positive button starts a permission request, for kind 1 the positive button closes the activity,
 * and for any other kind either button closes it.
 */
package app.splash;

import com.obdafen.android.ui.splash.SplashActivity;

import dialog.DialogButtonListener;

public final class SplashTask implements DialogButtonListener {
    public final int kind;
    public final SplashActivity activity;

    public SplashTask(SplashActivity splashActivity, int kind) {
        this.kind = kind;
        this.activity = splashActivity;
    }

    @Override
    public final void onNegativeClick() {
        switch (kind) {
            case 0:
                hideSplash();
                return;
            case 1:
                showSplash();
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    @Override
    public final void onPositiveClick() {
        switch (kind) {
            case 0:
                // Hands the activity together with its requirePermissionList and
                // permissionRequestCode to C.e_2.f.
                C.e_2.f(activity, activity.requirePermissionList, activity.permissionRequestCode);
                return;
            case 1:
                this.activity.finish();
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    private final void hideSplash() {
    }

    private final void showSplash() {
    }
}
