/*
 * Acts as a one-shot global-layout listener that applies a pending configuration update after the
 * next layout pass and then unregisters itself. The activity's isUpdateConfig flag is the shared
 * state. When the flag is set, the main controller reloads and a MiniModeTask is launched on the
 * main dispatcher.
 */
package app.ui.main;

import android.view.ViewTreeObserver;

import com.obdafen.android.ui.main.MainActivity;

import concurrency.AppDispatchers;
import concurrency.BuildersKt;
import mainthread.MainDispatcherHolder;
import scheduler.DefaultScheduler;

public final class ConfigUpdateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;
    public final ViewTreeObserver viewTreeObserver;

    public ConfigUpdateLayoutListener(MainActivity activity, ViewTreeObserver viewTreeObserver) {
        this.activity = activity;
        this.viewTreeObserver = viewTreeObserver;
    }

    @Override
    public final void onGlobalLayout() {
        if (this.activity.isUpdateConfig) {
            this.activity.getMainController().reload();
            DefaultScheduler defaultDispatcher = AppDispatchers.defaultDispatcher;
            BuildersKt.launch(BuildersKt.scopeOf(MainDispatcherHolder.dispatcher), null, new MiniModeTask(null, 0), 3);
            // The flag is cleared after the launch, so a later layout pass does not reload again
            // unless the flag is set anew.
            this.activity.isUpdateConfig = false;
        }
        // One-shot listener: unregister after the first layout pass.
        // Removing a listener from a dead observer throws IllegalStateException, so liveness is
        // checked first.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    }
}
