/*
 * Hooks PendingTaskActivity into a Hilt activity component, registering its injector from the
 * constructor, creating the component manager lazily at most once, and replacing the default
 * ViewModel factory with one built by ViewModelFactories over the inherited factory.
 */
package com.alnonix.lmiotappv4.ui.main.fragment.home;

import androidx.lifecycle.ViewModelProvider;

import com.alnonix.lmiotappv4.base.BaseActivity;

import component.GeneratedComponentHolder;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

import homeui.PendingTaskActivityInjector;

import viewmodel.ViewModelFactories;

public abstract class Hilt_PendingTaskActivity extends BaseActivity implements GeneratedComponentHolder {
    /**
     * Null until the first generatedComponent() call; volatile so readers outside the lock see the
     * finished manager.
     */
    public volatile ActivityComponentManager component;
    public final Object componentLock = new Object();

    public boolean injected = false;

    public Hilt_PendingTaskActivity() {
        addOnContextAvailableListener(new PendingTaskActivityInjector(this));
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
        // Final, so subclasses cannot replace this factory.
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
