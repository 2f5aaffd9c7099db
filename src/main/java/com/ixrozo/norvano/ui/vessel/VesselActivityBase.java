/*
 * Base activity that ties a subclass into Hilt. The constructor registers a listener that injects
 * the activity once through VesselInjector as soon as a context is available. onCreate then
 * fetches the SavedStateHandleHolder from the lazily built ActivityComponentManager, and onDestroy
 * clears it. The default ViewModel factory is routed through Hilt.
 */
package com.ixrozo.norvano.ui.vessel;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import app.talrivex.VesselInjector;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

public abstract class VesselActivityBase extends AppCompatActivity implements GeneratedComponentManagerHolder {
  private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Stays null when the application is not a component manager, which is why onDestroy checks it.
   */
  private dagger.hilt.android.internal.managers.SavedStateHandleHolder viewModelHandle;

  private void setupViewModelHandle() {
    // Skips handle setup when the application cannot supply a Hilt component, for example in some
    // test setups.
    if (!((getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager))) {
      return;
    }
    viewModelHandle = componentManager().getSavedStateHandleHolder();
    // Extras are set only when the holder reports itself invalid, so an already valid holder keeps
    // its existing extras.
    if (viewModelHandle.isInvalid()) {
      viewModelHandle.setExtras(getDefaultViewModelCreationExtras());
    }
  }

  private void addContextListener() {
    addOnContextAvailableListener(
      new OnContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
          // AppCompatActivity dispatches this from its onCreate, so injection completes before
          // setupViewModelHandle runs.
          inject();
        }
      });
  }

  /**
   * Double-checked locking on a volatile field ensures that only one manager is created, even
   * across threads.
   */
  public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
  }

  /**
   * Package-private; registering in the constructor makes sure the listener is in place before
   * onCreate dispatches it.
   */
  VesselActivityBase() {
    addContextListener();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupViewModelHandle();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (viewModelHandle != null) {
      viewModelHandle.clear();
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory receives the default factory as its fallback.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // The flag is set before injecting, so a second context-available dispatch or a re-entrant
    // call does nothing.
    if (!injected) {
      injected = true;
      ((VesselInjector) generatedComponent()).inject(dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  private boolean injected = false;
}
