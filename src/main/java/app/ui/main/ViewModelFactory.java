/*
 * One ViewModelProvider.Factory class covers three creation modes chosen by factoryId, and
 * delegate means something different in each. Id 0 builds a MainViewModel around a
 * MainScreenState. Id 1 builds a view model component and resolves the requested class through
 * Hilt-style provider and assisted-factory lookups. Any other id builds a
 * RetainedComponentViewModel from an activity's entry point. Only id 0 works through the
 * extras-free create(Class); the other ids need the CreationExtras overload.
 */
package app.ui.main;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.S_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import app.collect.SmallMaps;
import app.component.ViewModelComponentBuilder;
import app.di.NetworkModule;
import app.di.ServiceModule;
import app.di.ViewModelComponent;
import app.hilt.InjectingViewModelFactory;
import app.hilt.LifecycleHooks;
import app.hilt.ViewModelEntryPoint;
import app.provider.InstanceProvider;
import app.retained.RetainedBuilderEntryPoint;
import app.retained.RetainedComponentViewModel;
import app.retained.SavedStateHolder;
import app.util.AndroidUtils;

import com.google.android.gms.internal.measurement.L1_2;

import java.io.Closeable;

import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

public final class ViewModelFactory implements ViewModelProvider.Factory {
    public final int factoryId;
    public final Object delegate;

    public ViewModelFactory(int factoryId, Object delegate) {
        this.factoryId = factoryId;
        this.delegate = delegate;
    }

    @Override
    public final ViewModel create(Class cls) {
        switch (this.factoryId) {
            case 0:
                return new MainViewModel((MainScreenState) this.delegate);
            case 1:
                throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
            default:
                throw new UnsupportedOperationException("`Factory.create(String, CreationExtras)` is not implemented. You may need to override the method and provide a custom implementation. Note that using `Factory.create(String)` is not supported and considered an error.");
        }
    }

    @Override
    public final ViewModel create(KClass kClass, CreationExtras extras) {
        // Defers to the interface's default implementation for requests made with a Kotlin class.
        return ViewModelProvider.Factory.super.create(kClass, extras);
    }

    @Override
    public final ViewModel create(Class cls, CreationExtras extras) {
        switch (this.factoryId) {
            case 0:
                // Each call builds a new MainViewModel, and the extras are not used.
                return create(cls);
            case 1: {
                // The hooks are created for each view model and tied to it through the closeable
                // added at the end.
                LifecycleHooks hooks = new LifecycleHooks();
                ViewModelComponentBuilder builder = (ViewModelComponentBuilder) this.delegate;
                S_2.c(extras);
                Class<ViewModelEntryPoint> entryPointClass = ViewModelEntryPoint.class;
                // A fresh component is built from the builder's two modules for every view model
                // created.
                ViewModelComponent componentBuilder = new ViewModelComponent((NetworkModule) builder.networkModule, (ServiceModule) builder.serviceModule);
                ViewModelComponent component = (ViewModelComponent) (ViewModelEntryPoint) L1_2.j(entryPointClass, componentBuilder);
                component.getClass();
                // Providers are looked up by the requested class's full name; only these four
                // names resolve, so any other class gets null.
                InstanceProvider provider = (InstanceProvider) SmallMaps.of("com.obdafen.android.ui.banner.BannerViewModel", component.bannerViewModelProvider,
                        "com.obdafen.android.ui.settings.SettingViewModel", component.settingViewModelProvider,
                        "com.obdafen.android.ui.splash.SplashViewModel", component.splashViewModelProvider,
                        "com.obdafen.android.ui.thunder.ThunderCodeViewModel", component.thunderCodeViewModelProvider).get(cls.getName());
                CreationExtras.Key callbackKey = InjectingViewModelFactory.creationCallbackKey;
                // The creation callback is optional in the extras and is allowed only for classes
                // that have an assisted factory.
                Function1 creationCallback = (Function1) extras.get(callbackKey);
                ((ViewModelEntryPoint) L1_2.j(ViewModelEntryPoint.class, componentBuilder)).getClass();
                Object assistedFactory = SmallMaps.EMPTY.get(cls);
                ViewModel viewModel;
                // Exactly one source must exist. A SettingViewModel request with no callback and
                // no assisted entry is built by its provider. A name found in neither map, or a
                // callback without an assisted factory, throws.
                if (assistedFactory == null) {
                    if (creationCallback != null) {
                        throw new IllegalStateException("Found creation callback but class " + cls.getName()
                                + " does not have an assisted factory specified in @HiltViewModel.");
                    }
                    if (provider == null) {
                        throw new IllegalStateException("Expected the @HiltViewModel-annotated class " + cls.getName()
                                + " to be available in the multi-binding of @HiltViewModelMap but none was found.");
                    }
                    viewModel = (ViewModel) provider.get();
                } else {
                    // A class found in both maps is treated as a binding error, and an assisted
                    // class needs the callback to receive its factory.
                    if (provider != null) {
                        throw new AssertionError("Found the @HiltViewModel-annotated class " + cls.getName()
                                + " in both the multi-bindings of @HiltViewModelMap and @HiltViewModelAssistedMap.");
                    }
                    if (creationCallback == null) {
                        throw new IllegalStateException("Found @HiltViewModel-annotated class " + cls.getName()
                                + " using @AssistedInject but no creation callback was provided in CreationExtras.");
                    }
                    viewModel = (ViewModel) creationCallback.invoke(assistedFactory);
                }
                // The closeable runs the hooks' dispatchCleared when the view model is cleared.
                Closeable closeable = hooks::dispatchCleared;
                viewModel.addCloseable(closeable);
                return viewModel;
            }
            default: {
                // Default mode: the delegate must be a ComponentActivity, whose entry point
                // supplies the NetworkModule used to build a new ServiceModule.
                SavedStateHolder savedStateHolder = new SavedStateHolder();
                // The holder keeps the extras passed to this call for the retained view model.
                savedStateHolder.extras = extras;
                NetworkModule networkModule = ((NetworkModule) (RetainedBuilderEntryPoint) AndroidUtils.getEntryPoint((ComponentActivity) this.delegate, RetainedBuilderEntryPoint.class)).instance;
                ServiceModule serviceModule = new ServiceModule(networkModule);
                return new RetainedComponentViewModel(serviceModule, savedStateHolder);
            }
        }
    }

    /**
     * Shortcut for id 0 with a MainScreenState delegate.
     */
    public ViewModelFactory(MainScreenState mainScreenState) {
        this.factoryId = 0;
        this.delegate = mainScreenState;
    }
}
