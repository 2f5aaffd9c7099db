/*
 * Base application that owns the app-wide dependency component and injects itself with it. The
 * ApplicationComponentManager gets a supplier that builds the component from this application's
 * context, and generatedComponent returns that manager's component. onCreate injects before
 * calling super.onCreate, and the injected flag limits injection to one pass.
 */
package com.ixrozo.norvano;

import android.app.Application;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;

public abstract class BaseApplication extends Application implements GeneratedComponentManagerHolder {
    /**
     * The supplier runs only when the manager calls get. It builds a DaggerAppComponent whose
     * context module wraps this application.
     */
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
            return DaggerAppComponent.builder().applicationModule(new ApplicationContextModule(BaseApplication.this)).build();
        }
    });

    public final ApplicationComponentManager componentManager() {
        return this.componentManager;
    }

    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            AppInjector injector = (AppInjector)this.generatedComponent();
            injector.inject((App) UnsafeCasts.unsafeCast(this));
        }

    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so injected fields are set before the superclass
        // startup code runs.
        this.inject();
        super.onCreate();
    }

    private boolean injected;
}
