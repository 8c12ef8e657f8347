/*
 * Routes a value from one observer to one of two static activity handlers, fixed for each instance
 * by the selector.
 */
package thunder;

import functions.Function1;

import com.obdafen.android.data.model.ThunderCodeModel;
import com.obdafen.android.ui.thunder.ThunderCodeActivity;

// Passes an observed value to the matching handler of the activity.
public final class ThunderActivityFunction implements Function1 {
    public final ThunderCodeActivity activity;
    public final int selector;

    public ThunderActivityFunction(ThunderCodeActivity activity,int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        // Selector 0 expects a ThunderCodeModel; every other selector casts to Boolean, so pairing
        // an instance with the wrong source throws ClassCastException.
        switch (this.selector) {
            case 0:
                return ThunderCodeActivity.onThunderCodeChanged(this.activity, (ThunderCodeModel) value);
            default:
                return ThunderCodeActivity.onStateChanged(this.activity, (Boolean) value);
        }
    }
}
