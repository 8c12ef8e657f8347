/*
 * Holds the network module and one provider, wrapped by DoubleCheck.provider, whose StoreFactory
 * yields ComponentHolder instances.
 */
package app.di;

import components.ComponentMarker;

import entrypoints.AppInjector;
import entrypoints.NetworkInjector;

import inject.DoubleCheck;
import inject.Provider;

public final class ServiceModule
        implements AppInjector, NetworkInjector, ComponentMarker {

    public final NetworkModule networkModule;
    public final Provider factory;
    public final ServiceModule self;

    public ServiceModule(NetworkModule networkModule) {
        this.self = this;
        this.networkModule = networkModule;

        // Initialize provider
        this.factory = DoubleCheck.provider(new StoreFactory());
    }

}
