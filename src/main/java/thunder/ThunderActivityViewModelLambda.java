/*
 * Supplies, from the activity, one of the three things a view model lookup needs, picked for each
 * instance by the selector.
 */
package thunder;

import functions.Function0;

import internal.Lambda;

import com.obdafen.android.ui.thunder.ThunderCodeActivity;

public final class ThunderActivityViewModelLambda extends Lambda implements Function0 {
    public final ThunderCodeActivity activity;
    public final int selector;

    public ThunderActivityViewModelLambda(ThunderCodeActivity activity, int selector) {
        super(0);
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                return this.activity.getDefaultViewModelProviderFactory();
            case 1:
                return this.activity.getViewModelStore();
            // Any selector other than 0 or 1, negative ones included, yields the creation extras.
            default:
                return this.activity.getDefaultViewModelCreationExtras();
        }
    }
}
