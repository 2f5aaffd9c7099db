/*
 * Gives an AppCompatActivity its own Hilt activity component. componentManager() creates one
 * ActivityComponentManager on first use, generatedComponent() exposes that manager's component,
 * and inject() uses the component to inject this instance as an EvdeVexActivity when the context
 * becomes available. onCreate fetches the saved-state handle holder and fills it with default
 * view-model creation extras if it is invalid; onDestroy clears it. The view-model factory is
 * wrapped so that Hilt view models can be built for this activity.
 */
package com.ixrozo.norvano.ui.evdeVex;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import X9.EvdeVexActivityInjector;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

public abstract class EvdeVexActivityBase extends AppCompatActivity implements GeneratedComponentManagerHolder {
	/**
	 * Set on the first inject() call, so later calls return at once.
	 */
	private boolean injected = false;
	/**
	 * Volatile for the double-checked locking in componentManager(). Creation itself is
	 * guarded by componentLock.
	 */
	private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentHolder;
	/**
	 * Private lock object used only while creating componentHolder.
	 */
	private final Object componentLock = new Object();
	/**
	 * Holds the SavedStateHandleHolder taken from the component manager in onCreate and cleared in
	 * onDestroy.
	 */
	private dagger.hilt.android.internal.managers.SavedStateHandleHolder componentManager;

	EvdeVexActivityBase() {
		super();
		// Registering the listener here triggers injection from the activity's context-available
		// event, without subclasses having to call inject().
		this.addInjectionListener();
	}

	private void addInjectionListener() {
		this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				EvdeVexActivityBase.this.inject();
			}
		});
	}

	/**
	 * This only runs when the application is a GeneratedComponentManager. Otherwise componentManager stays null, and
	 * onDestroy skips a().
	 */
	private void setupComponentManager() {
		if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
			componentManager = this.componentManager().getSavedStateHandleHolder();
			// Only an invalid holder receives this activity's default view-model creation extras;
			// a valid one keeps its current state.
			if (componentManager.isInvalid()) {
				componentManager.setExtras(this.getDefaultViewModelCreationExtras());
			}
		}
	}

	public final dagger.hilt.android.internal.managers.ActivityComponentManager componentManager() {
		{
			if (componentHolder == null) {
				Object lock = componentLock;
				synchronized(lock) {
					if (componentHolder == null) {
						componentHolder = this.createComponentManager();
					}
				}
			}
		}
		return componentHolder;
	}

	/**
	 * Override point for the manager instance; componentManager() calls it at most once, under
	 * componentLock.
	 */
	protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
		return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
	}

	protected void inject() {
		if (injected) return;
		injected = true;

		// The generated component is cast to the injector interface, which injects into this
		// instance viewed as the concrete EvdeVexActivity.
		EvdeVexActivityInjector injector = (EvdeVexActivityInjector) this.generatedComponent();
		injector.inject((EvdeVexActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
	}

	@Override
	public final Object generatedComponent() {
		return this.componentManager().generatedComponent();
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Hilt's activity factory serves Hilt view models and hands any other request to the
		// factory from super.
		return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setupComponentManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This is null if the application is not a GeneratedComponentManager or setup never ran.
		if (componentManager != null) {
			componentManager.clear();
		}
	}
}
