/*
 * Adds HomeSettingsActivity's own injection on top of BaseHomeSettingsActivity: the constructor
 * registers HomeSettingsActivityInjector, and the final inject() casts generatedComponent() to
 * HomeSettingsActivityComponent and injects once, guarded by its own injected2 flag.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home;

import homeui.HomeSettingsActivityComponent;

import homeui.HomeSettingsActivityInjector;

public abstract class Hilt_HomeSettingsActivity extends BaseHomeSettingsActivity {
    public boolean injected2 = false;

    public Hilt_HomeSettingsActivity() {
        // Runs after the superclass constructor, so this listener is queued behind any that it
        // registered.
        addOnContextAvailableListener(new HomeSettingsActivityInjector(this));
    }

    @Override
    public final void inject() {
        if (!injected2) {
            injected2 = true;
            HomeSettingsActivityComponent homeSettingsComponent = (HomeSettingsActivityComponent) generatedComponent();
            // Runtime type check of this activity before injecting
            HomeSettingsActivity activity = (HomeSettingsActivity) this;
            homeSettingsComponent.injectHomeSettings();
        }
    }
}
