/*
 * Base class that gives the application its dependency injection component. The component manager
 * builds it only on first request, from an ApplicationContextModule wrapping this application.
 * onCreate injects the ZyyznApplication instance before calling BaseApplication.onCreate.
 */
package com.taltatro.app.oem.zyyzn;

import component.GeneratedComponentHolder;

import com.alnonix.lmiotappv4.BaseApplication;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

import injector.ApplicationComponent;

public abstract class Hilt_ZyyznApplication extends BaseApplication implements GeneratedComponentHolder {
    public final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerZyyznApplication_HiltComponents_ApplicationC.builder()
                    .applicationContextModule(new ApplicationContextModule(Hilt_ZyyznApplication.this))
                    .build();
        }
    });

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((ApplicationComponent) generatedComponent()).inject((ZyyznApplication) this);
        // Runs after injection, so code in BaseApplication.onCreate can rely on the injected
        // fields.
        super.onCreate();
    }
}
