/*
 * A fragment base that gives its subclass a context wrapped with its component, builds that
 * component lazily and only once, and supplies a view model factory that can inject. The attach
 * callbacks first check that the fragment is not reattached to a different activity, then set a
 * flag so injection happens once per instance. The wrapped context and the injected flag are
 * shared by these callbacks, the context getter and the inflater hook.
 */
package app.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.base.BaseFragment;
import app.component.ViewModelComponentBuilder;
import app.di.ActivityGraph;
import app.generated.ComponentOwner;
import app.hilt.ActivityEntryPoint;
import app.hilt.InjectingViewModelFactory;
import app.keys.ViewModelKeys;
import app.pair.ValuePair;
import app.retained.ComponentContextWrapper;
import app.retained.ComponentHolder;

import com.google.android.gms.internal.measurement.L1_2;

public abstract class InjectableFragment extends BaseFragment implements ComponentOwner {
    public ComponentContextWrapper componentContext;
    public boolean contextWrapped;
    public volatile ComponentHolder componentManager;
    public final Object componentLock = new Object();
    public boolean injected = false;

    /**
     * Creates the wrapper only on the first call and keeps it on later calls, so the wrapper stays
     * tied to the first base context seen.
     */
    public final void initComponentContext() {
        if (this.componentContext == null) {
            Context context = super.d();
            this.componentContext = new ComponentContextWrapper(context, this);
            this.contextWrapped = com.bumptech.glide.d_2.k(super.d());
        }
    }

    @Override
    public final Context d() {
        // Returns null only when there is no base context and the flag set in initComponentContext
        // is false; otherwise it returns the wrapper and creates it on demand.
        if (super.d() == null && !this.contextWrapped) {
            return null;
        }
        initComponentContext();
        return this.componentContext;
    }

    @Override
    public final Object generatedComponent() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // holder, and the lock keeps two threads from building two holders.
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = new ComponentHolder(this);
                }
            }
        }
        return this.componentManager.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory defaultViewModelProviderFactory = super.getDefaultViewModelProviderFactory();
        ValuePair factories = ((ActivityGraph) (ActivityEntryPoint) L1_2.j(ActivityEntryPoint.class, this)).factoryHolder.build();
        // getClass throws NullPointerException if the default factory is null, before anything
        // wraps it.
        defaultViewModelProviderFactory.getClass();
        ViewModelComponentBuilder builder = (ViewModelComponentBuilder) factories.second;
        ViewModelKeys keys = (ViewModelKeys) factories.first;
        return new InjectingViewModelFactory(keys, defaultViewModelProviderFactory, builder);
    }

    @Override
    public final void n(Activity activity) {
        this.R = true;
        Context context = this.componentContext;
        boolean sameContext = true;
        if (context != null) {
            // Unwraps nested ContextWrappers until it reaches an Activity or a non-wrapper. For
            // example, wrapper, wrapper, activity A: attaching to activity B then throws below.
            while ((context instanceof ContextWrapper) && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context != activity) {
                sameContext = false;
            }
        }
        if (!sameContext) {
            throw new IllegalStateException("onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        }
        initComponentContext();
        // The flag makes injection run once, even though both attach callbacks reach this path.
        if (!this.injected) {
            this.injected = true;
            ActivityComponent component = (ActivityComponent) generatedComponent();
            // the cast fails for any subclass other than PlayAppFragment
            PlayAppFragment fragment = (PlayAppFragment) this;
            component.getClass();
        }
    }

    @Override
    public final void o(FragmentActivity fragmentActivity) {
        super.o(fragmentActivity);
        initComponentContext();
        if (!this.injected) {
            this.injected = true;
            ActivityComponent component = (ActivityComponent) generatedComponent();
            PlayAppFragment fragment = (PlayAppFragment) this;
            component.getClass();
        }
    }

    @Override
    public final LayoutInflater t(Bundle bundle) {
        LayoutInflater inflater = super.t(bundle);
        // Views inflated through the clone get a context that carries this fragment's component.
        return inflater.cloneInContext(new ComponentContextWrapper(inflater, this));
    }
}
