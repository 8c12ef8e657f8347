/*
 * A provider whose get returns a new ComponentHolder on every call.
 */
package app.di;

import inject.Provider;

import scopes.ComponentHolder;

public final class StoreFactory implements Provider {
    @Override
    public final Object get() {
        return new ComponentHolder();
    }
}
