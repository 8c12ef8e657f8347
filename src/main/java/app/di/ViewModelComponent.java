/*
 * Holds the network module and one view-model provider per ViewModel, each a ProviderFactory of
 * kind 1 so that get takes the ViewModel branch.
 */
package app.di;

import components.ComponentMarker;

import scopes.ViewModelInjector;

public final class ViewModelComponent implements ViewModelInjector, ComponentMarker {

    public final NetworkModule app;
    public final ProviderFactory bannerViewModelProvider;
    public final ProviderFactory settingViewModelProvider;
    public final ProviderFactory splashViewModelProvider;
    public final ProviderFactory thunderCodeViewModelProvider;

    public ViewModelComponent(NetworkModule app, ServiceModule serviceModule) {
        this.app = app;

        // One provider per ViewModel, selected by index
        this.bannerViewModelProvider = new ProviderFactory(this, 0, 1);

        // None of the four providers is wrapped by DoubleCheck, so each get builds a new view
        // model and Repository, with indexes running from 0 for BannerViewModel to 3 for
        // ThunderCodeViewModel.
        this.settingViewModelProvider = new ProviderFactory(this, 1, 1);

        this.splashViewModelProvider = new ProviderFactory(this, 2, 1);

        this.thunderCodeViewModelProvider = new ProviderFactory(this, 3, 1);
    }
}
