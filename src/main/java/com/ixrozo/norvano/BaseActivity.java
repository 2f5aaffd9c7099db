/*
 * Base activity that builds dependency injection into its lifecycle. A listener registered in the
 * constructor calls inject once the context is available. inject asks the lazily built
 * ActivityComponentManager for its component and injects the activity at most once. In onCreate,
 * when the application is a GeneratedComponentManager, the activity takes the manager's
 * SavedStateHandleHolder and gives it default creation extras; onDestroy clears that holder. View
 * models come from Hilt's activity factory, which wraps the standard factory.
 */
package com.ixrozo.norvano;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.internal.UnsafeCasts;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;

public abstract class BaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {
    /**
     * Holder taken in onCreate and cleared in onDestroy, so its lifetime matches this activity's.
     */
    private SavedStateHandleHolder cleanupHandle;

    private final void registerContextListener() {
        // The constructor registers this listener, so it exists before the context becomes
        // available. The callback then runs inject, earlier than injectIfNeeded in onCreate.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                BaseActivity.this.inject();
            }
        });
    }

    /**
     * Only acts when the application is a GeneratedComponentManager. A cleared helper is given this
     * activity's default view-model creation extras.
     */
    private final void injectIfNeeded() {
        if (this.getApplication() instanceof GeneratedComponentManager) {
            ActivityComponentManager manager = this.componentManager();
            this.cleanupHandle = manager.getSavedStateHandleHolder();
            if (this.cleanupHandle.isInvalid()) {
                this.cleanupHandle.setExtras(this.getDefaultViewModelCreationExtras());
            }
        }

    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking. The unsynchronized read skips the lock once the manager exists.
        // The second check inside the lock stops two threads that both saw null from creating two
        // managers. volatile makes the finished reference visible to other threads.
        if (this.componentManager == null) {
            synchronized (this.lock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    /**
     * Factory hook called at most once, from componentManager. A subclass can override it to
     * supply a different manager.
     */
    protected ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    protected void inject() {
        // The flag is set before injecting, so any later call returns without injecting again.
        if (!this.injected) {
            this.injected = true;
            ActivityInjector injector = (ActivityInjector)this.generatedComponent();
            // The component is cast to ActivityInjector and the activity to SpotlightActivity, the
            // type that this injector's inject method accepts.
            injector.inject((SpotlightActivity) UnsafeCasts.unsafeCast(this));
        }

    }

    @Override
    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    protected BaseActivity() {
        registerContextListener();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Hilt's activity factory receives the superclass factory as its delegate.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point the context listener has already triggered
        // inject.
        this.injectIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate never set it, for example when the application is not a
        // GeneratedComponentManager.
        SavedStateHandleHolder handle = this.cleanupHandle;
        if (handle != null) {
            handle.clear();
        }

    }

    private final Object lock = new Object();
    private volatile ActivityComponentManager componentManager;
    private boolean injected;
}
