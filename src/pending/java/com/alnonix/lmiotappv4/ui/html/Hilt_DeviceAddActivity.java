/*
 * Connects DeviceAddActivity, which extends WebActivity rather than BaseActivity, to a Hilt
 * activity component, with the component manager created lazily under componentLock and its
 * injector run once the context becomes available.
 */
package com.alnonix.lmiotappv4.ui.html;

import androidx.lifecycle.ViewModelProvider;

import component.GeneratedComponentHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import htmlui.DeviceAddActivityInjector;

import viewmodel.ViewModelFactories;

public abstract class Hilt_DeviceAddActivity extends WebActivity implements GeneratedComponentHolder {
    public volatile ActivityComponentManager component;
    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_DeviceAddActivity() {
        addOnContextAvailableListener(new DeviceAddActivityInjector(this));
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
        // The superclass's default factory is passed with this activity to
        // ViewModelFactories.forActivity, whose result is returned in its place; final keeps
        // subclasses from overriding this choice.
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
