/*
 * Supplies one value on demand, chosen by kind, with payload cast to the type that kind expects.
 * Kind 0 builds a ControllerHandler for a screen state, and 1 calls
 * SettingActivity.createUseNetworkPreference on the payload. Kind 2 compares the two versions in
 * an UpdateState, and 3 passes the payload to S_2.f. Any other kind adds an observer to the
 * payload's lifecycle and returns Unit.
 */
package app.ui.main;

import F1.UpdateState;

import androidx.lifecycle.S_2;
import androidx.lifecycle.c0_2;

import com.obdafen.android.ui.settings.SettingActivity;

public final class LazyFactory implements a4.Function0 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object payload;

    public /* synthetic */ LazyFactory(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new ControllerHandler((MainScreenState) payload);
            case 1:
                return SettingActivity.createUseNetworkPreference((SettingActivity) payload);
            case 2:
                UpdateState state = (UpdateState) payload;
                // Strictly greater: a minimum of 5 with 3 stored gives true, while 4 and 4 gives
                // false.
                return state.minimumVersion > state.storedVersion;
            case 3:
                return S_2.f((c0_2) payload);
            default:
                q0.f_2 savedStateRegistryOwner = (q0.f_2) payload;
                savedStateRegistryOwner.getLifecycle().a(new q0.a_2(0, savedStateRegistryOwner));
                return N3.Unit.a;
        }
    }
}
