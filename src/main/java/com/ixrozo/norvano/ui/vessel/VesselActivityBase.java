package com.ixrozo.norvano.ui.vessel;

import Fa.c_2;
import app.talrivex.VesselInjector;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import d.b_2;

public abstract class VesselActivityBase extends AppCompatActivity implements c_2 {
  private volatile Da.a_2 componentManager;

  private final Object componentManagerLock = new Object();

  private Da.g_2 viewModelHandle;

  private void setupViewModelHandle() {
    // Without this application type the handle stays null and onDestroy skips it.
    if (!((getApplication() instanceof Fa.b_2))) {
      return;
    }
    viewModelHandle = getComponentManager().b();
    // Creation extras are passed only when the handle asks for them.
    if (viewModelHandle.b()) {
      viewModelHandle.c(getDefaultViewModelCreationExtras());
    }
  }

  private void addContextListener() {
    // Registered in the constructor so injection runs during the first super.onCreate.
    addOnContextAvailableListener(
      new b_2() {
        @Override
        public void a(Context context) {
          inject();
        }
      });
  }

  public final Da.a_2 getComponentManager() {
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
  public final Object y() {
    return getComponentManager().y();
  }

  protected Da.a_2 createComponentManager() {
    return new Da.a_2(this);
  }

  VesselActivityBase() {
    addContextListener();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // After super.onCreate, so injection has already run.
    setupViewModelHandle();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Released only after super.onDestroy has finished.
    if (viewModelHandle != null) {
      viewModelHandle.a();
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return Ca.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // The flag keeps injection to one run per activity instance.
    if (!injected) {
      injected = true;
      ((VesselInjector) y()).injectActivity(Fa.e_2.a(this));
    }
  }

  private boolean injected = false;
}
