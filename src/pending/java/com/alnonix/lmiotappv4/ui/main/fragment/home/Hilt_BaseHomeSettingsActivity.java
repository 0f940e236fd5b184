/*
 * Wires BaseHomeSettingsActivity into a Hilt activity component and also holds an inject() method
 * that casts the lazily built component to BaseHomeSettingsActivityComponent and injects once. The
 * constructor registers BaseHomeSettingsActivityInjector, generatedComponent() creates one manager
 * per instance, and ViewModels come from a factory wrapping the inherited default.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home;

import androidx.lifecycle.ViewModelProvider;

import com.alnonix.lmiotappv4.base.BaseActivity;

import component.GeneratedComponentHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import homeui.BaseHomeSettingsActivityComponent;

import homeui.BaseHomeSettingsActivityInjector;

import viewmodel.ViewModelFactories;

public abstract class Hilt_BaseHomeSettingsActivity extends BaseActivity implements GeneratedComponentHolder {
    public volatile ActivityComponentManager component;
    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_BaseHomeSettingsActivity() {
        addOnContextAvailableListener(new BaseHomeSettingsActivityInjector(this));
    }

    public void inject() {
        // The flag is set before the component call, so a second call, including a nested one,
        // does nothing; if injection throws, it is not retried.
        if (!injected) {
            injected = true;
            // Throws ClassCastException if the component does not implement
            // BaseHomeSettingsActivityComponent.
            BaseHomeSettingsActivityComponent baseHomeSettingsComponent = (BaseHomeSettingsActivityComponent) generatedComponent();
            // Runtime type check of this activity before injecting
            BaseHomeSettingsActivity activity = (BaseHomeSettingsActivity) this;
            baseHomeSettingsComponent.injectBaseHomeSettings();
        }
    }

    @Override
    public final Object generatedComponent() {
        if (component == null) {
            synchronized (componentLock) {
                if (component == null) {
                    component = new ActivityComponentManager(this);
                }
            }
        }
        return component.generatedComponent();
    }

    @Override
    public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
