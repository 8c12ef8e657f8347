/*
 * Runs once the activity's context is ready and, based on an integer id chosen at construction,
 * either triggers Hilt injection for one of four activity types or sets up the AppCompat delegate.
 * The id and the concrete activity class must agree, because each id casts to one fixed class.
 */
package app.ui.main;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;

import app.activity.ContextReadyListener;
import app.compat.ActivityDelegate;

import com.obdafen.android.ui.main.Hilt_MainActivity;
import com.obdafen.android.ui.settings.Hilt_SettingActivity;
import com.obdafen.android.ui.splash.Hilt_SplashActivity;
import com.obdafen.android.ui.thunder.Hilt_ThunderCodeActivity;

public final class ActivityInjector implements ContextReadyListener {
    public final int injectorId;
    public final AppCompatActivity activity;

    public ActivityInjector(AppCompatActivity activity, int injectorId) {
        this.injectorId = injectorId;
        this.activity = activity;
    }

    @Override
    public final void onContextReady(ComponentActivity componentActivity) {
        // Ids 0 to 3 cast the activity to a fixed Hilt base class, so a mismatched activity throws
        // ClassCastException here.
        switch (injectorId) {
            case 0:
                ((Hilt_MainActivity) activity).inject();
                return;
            case 1:
                ((Hilt_SettingActivity) activity).inject();
                return;
            case 2:
                ((Hilt_SplashActivity) activity).inject();
                return;
            case 3:
                ((Hilt_ThunderCodeActivity) activity).inject();
                return;
            default:
                // Any other id, for example 4, installs the view factory before it calls the
                // delegate's onCreate.
                ActivityDelegate delegate = activity.getDelegate();
                delegate.installViewFactory();
                activity.getSavedStateRegistry().a("androidx:appcompat");
                delegate.onCreate();
                return;
        }
    }
}
