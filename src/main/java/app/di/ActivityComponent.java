/*
 * Keeps a reference to the application-level component for the injector interfaces it implements,
 * with no behaviour beyond the constructor.
 */
package app.di;

import app.ui.main.MainActivityInjector;

import app.ui.welcome.WelcomeInjector;

import components.ComponentMarker;

import scopes.FragmentInjector;

public final class ActivityComponent
        implements MainActivityInjector, WelcomeInjector, FragmentInjector, ComponentMarker {

    public final AppComponent appComponent;

    public ActivityComponent(AppComponent appComponent) {
        this.appComponent = appComponent;
    }
}
