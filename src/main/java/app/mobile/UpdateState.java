/*
 * Holds two objects and two integers, filled in by one of two unrelated constructors. The splash
 * constructor reads shared preferences and wraps a LazyFactory over this instance. The layout
 * constructor stores an empty SparseArray, the layout itself and two resource ids read from styled
 * attributes. The field names fit only the first constructor.
 */
package app.mobile;

import android.content.res.TypedArray;
import android.util.SparseArray;

import com.obdafen.android.ui.splash.SplashActivity;

import core.LazyUnsafeImpl;
import app.ui.main.LazyFactory;
import app.prefs.PreferenceStore;
import support.StyledAttributes;
import textinput.EndIconLayout;

public final class UpdateState {

    public final Object data;

    public final Object holder;

    public final int minimumVersion;

    public final int storedVersion;

    public UpdateState(SplashActivity splashActivity) {
        this.data = WebViewHelper.getSharedUtils(splashActivity);
        // minimumVersion is fixed at 115, while storedVersion is the stored updateStartVersion, 0
        // when absent.
        this.minimumVersion = 115;
        this.storedVersion = ((PreferenceStore) this.data).preferences.getInt("updateStartVersion", 0);
        // The factory is created after the other fields are set and receives this instance, so it
        // can read those values.
        LazyFactory lazyFactory = new LazyFactory(2, this);
        this.holder = new LazyUnsafeImpl(lazyFactory);
    }

    public UpdateState(EndIconLayout layout, StyledAttributes styledAttributes) {
        this.data = new SparseArray<>();
        this.holder = layout;
        TypedArray typedArray = (TypedArray) styledAttributes.typedArray;
        // Both ids fall back to 0 when the attribute is absent.
        this.minimumVersion = typedArray.getResourceId(28, 0);
        this.storedVersion = typedArray.getResourceId(52, 0);
    }
}
