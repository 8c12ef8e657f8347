/*
 * Supplies, on demand, one of the activity's ViewModel pieces chosen by index: the default
 * factory, the store, or the default creation extras.
 */
package app.ui.main;

import com.obdafen.android.ui.main.MainActivity;

public final class ViewModelAccessor extends b4.Lambda implements a4.Function0 {
    public final /* synthetic */ int index;
    public final /* synthetic */ MainActivity activity;

    public /* synthetic */ ViewModelAccessor(MainActivity mainActivity, int index) {
        super(0);
        this.index = index;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        // Indices repeat in threes: 0 and 3 give the factory, 1 and 4 give the store, and 2, 5 or
        // any other value gives the extras.
        switch (index) {
            case 0:
                return activity.getDefaultViewModelProviderFactory();
            case 1:
                return activity.getViewModelStore();
            case 2:
                return activity.getDefaultViewModelCreationExtras();
            case 3:
                return activity.getDefaultViewModelProviderFactory();
            case 4:
                return activity.getViewModelStore();
            default:
                return activity.getDefaultViewModelCreationExtras();
        }
    }
}
