/*
 * Root component that holds the network and service modules and builds a map-backed view-model
 * factory from them on request.
 */
package app.di;

import app.ui.main.MainInjector;

import app.settings.listeners.SettingsInjector;

import app.splash.SplashInjector;

import collect.ImmutableMap;

import components.ComponentMarker;

import entrypoints.ConfigInjector;

import inject.MapFactory;

import providers.SwitchingProvider;

import scopes.ActivityInjector;

import state.FileChooserState;

import thunder.ThunderInjector;

public final class AppComponent
        implements MainInjector,
        SettingsInjector,
        SplashInjector,
        ThunderInjector,
        ActivityInjector,
        ConfigInjector,
        ComponentMarker {

    public final NetworkModule networkModule;
    public final ServiceModule serviceModule;
    public final AppComponent self;

    public AppComponent(NetworkModule networkModule, ServiceModule serviceModule) {
        self = this;
        this.networkModule = networkModule;
        this.serviceModule = serviceModule;
    }

    /**
     * Each call builds a new map, MapFactory and SwitchingProvider, and nothing is cached. The
     * four class-name keys, all mapped to TRUE, name the same view models that ProviderFactory
     * builds for indexes 0 to 3.
     */
    public final FileChooserState viewModelFactory() {
        // Keys of the ViewModels provided by this component
        ImmutableMap viewModelKeys = ImmutableMap.of(
                "com.obdafen.android.ui.banner.BannerViewModel", Boolean.TRUE,
                "com.obdafen.android.ui.settings.SettingViewModel", Boolean.TRUE,
                "com.obdafen.android.ui.splash.SplashViewModel", Boolean.TRUE,
                "com.obdafen.android.ui.thunder.ThunderCodeViewModel", Boolean.TRUE);
        MapFactory mapFactory = new MapFactory(viewModelKeys);

        SwitchingProvider mapProvider =
                new SwitchingProvider(9, networkModule, serviceModule);

        return new FileChooserState(4, mapFactory, mapProvider);
    }
}
