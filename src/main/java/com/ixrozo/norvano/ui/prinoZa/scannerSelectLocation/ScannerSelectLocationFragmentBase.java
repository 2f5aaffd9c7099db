package com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation;

import Da.f_2;

import Fa.c_2;
import Fa.d_2;
import Fa.e_2;
import scannerselectlocation.ScannerSelectLocationInjector;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

/**
 * Wraps the host context once and injects itself on first attach.
 */
public abstract class ScannerSelectLocationFragmentBase extends Fragment implements c_2 {
  private ContextWrapper componentContext;

  private boolean isHiltContext;

  private volatile f_2 componentManager;

  private final Object componentManagerLock = new Object();

  private void initContext() {
    // Only the first attach builds the wrapper and sets the flag.
    if (componentContext == null) {
      componentContext = f_2.b(super.getContext(), this);
      isHiltContext = za.a_2.a(super.getContext());
    }
  }

  public final f_2 getComponentManager() {
    // Double-checked lock; the volatile field lets other threads see a fully built manager.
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

  protected f_2 createComponentManager() {
    return new f_2(this);
  }

  @Override
  public Context getContext() {
    // Null only before attach; once flagged, the old wrapper is still returned after detach.
    if (super.getContext() == null && !isHiltContext) {
      return null;
    }
    initContext();
    return componentContext;
  }

  @Override
  public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(f_2.c(inflater, this));
  }

  ScannerSelectLocationFragmentBase() {
  }

  @Override
  public void onAttach(Context context) {
    // Super first, so super.getContext() is set before the wrapper is built.
    super.onAttach(context);
    initContext();
    inject();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The wrapped context must belong to the activity this fragment is attached to
    d_2.c(
      componentContext == null || f_2.d(componentContext) == activity,
      "onAttach called multiple times with different Context! Hilt Fragments should not be"
          + " retained.");
    initContext();
    inject();
  }

  protected void inject() {
    // Both onAttach overloads call this; the flag keeps injection to one, even if it throws.
    if (!injected) {
      injected = true;
      ((ScannerSelectLocationInjector) y()).injectFragment(e_2.a(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return Ca.a_2.b(this, super.getDefaultViewModelProviderFactory());
  }

  private boolean injected = false;
}
