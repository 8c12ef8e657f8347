/*
 * Owns three network-stack providers, each a ProviderFactory of kind 0 wrapped by
 * DoubleCheck.provider. Lookups chain: the ApiService provider reads retrofitProvider, which reads
 * okHttpClientProvider.
 */
package app.di;

import components.ComponentMarker;

import entrypoints.ViewModelStoreInjector;

import inject.DoubleCheck;
import inject.Provider;

import managers.ProvidersInjector;

import network.RetrofitFactory;

public final class NetworkModule
        implements ApplicationInjector,
        ProvidersInjector,
        ViewModelStoreInjector,
        ComponentMarker {

    public final NetworkModule self;
    public final RetrofitFactory client;

    // ---- Providers ----
    public final Provider okHttpClientProvider;
    public final Provider retrofitProvider;
    public final Provider apiProvider;

    public NetworkModule(RetrofitFactory factory) {
        this.self = this;
        this.client = factory;

        // Creation runs in dependency order, OkHttpClient first, so each field a ProviderFactory
        // branch reads is assigned before the provider that reads it.
        this.okHttpClientProvider = DoubleCheck.provider(new ProviderFactory(this, 2, 0));

        this.retrofitProvider = DoubleCheck.provider(new ProviderFactory(this, 1, 0));

        this.apiProvider = DoubleCheck.provider(new ProviderFactory(this, 0, 0));
    }
}
