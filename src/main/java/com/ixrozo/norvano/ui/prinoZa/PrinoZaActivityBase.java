/*
 * Provides a Hilt activity component for an AppCompatActivity. componentManager() lazily builds
 * one ActivityComponentManager, and generatedComponent() and inject() both go through it,
 * injecting this instance as a PrinoZaActivity once the context is available. After
 * super.onCreate, setup takes the saved-state handle holder and gives it default view-model
 * creation extras when it is invalid; onDestroy clears it again.
 * getDefaultViewModelProviderFactory wraps the inherited factory with Hilt's activity factory.
 */
package com.ixrozo.norvano.ui.prinoZa;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

import prinoza.PrinoZaActivityInjector;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

public abstract class PrinoZaActivityBase extends AppCompatActivity implements GeneratedComponentManagerHolder {
	/**
	 * The first inject() call sets this flag, and any later call returns immediately.
	 */
	private boolean injected = false;
	/**
	 * Volatile so the unlocked null check in componentManager() sees a completed
	 * holder. Creation is guarded by componentLock.
	 */
	private volatile dagger.hilt.android.internal.managers.ActivityComponentManager componentHolder;
	/**
	 * Separate monitor used only to serialize the creation of componentHolder.
	 */
	private final Object componentLock = new Object();
	/**
	 * SavedStateHandleHolder taken from the component manager during onCreate and cleared in
	 * onDestroy.
	 */
	private dagger.hilt.android.internal.managers.SavedStateHandleHolder componentManager;

	PrinoZaActivityBase() {
		super();
		// Registering the listener here runs injection when the activity's context becomes
		// available, without a subclass having to call it.
		this.addInjectionListener();
	}

	private void addInjectionListener() {
		this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				PrinoZaActivityBase.this.inject();
			}
		});
	}

	/**
	 * Skipped unless the application is a GeneratedComponentManager. In that case componentManager remains null and
	 * onDestroy does nothing with it.
	 */
	private void setupComponentManager() {
		if (getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager) {
			componentManager = this.componentManager().getSavedStateHandleHolder();
			// An invalid holder is given this activity's default view-model creation extras; a
			// valid holder is left untouched.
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
	 * Hook for supplying the manager instance; the locked check in componentManager() lets it run
	 * at most once.
	 */
	protected dagger.hilt.android.internal.managers.ActivityComponentManager createComponentManager() {
		return new dagger.hilt.android.internal.managers.ActivityComponentManager(this);
	}

	protected void inject() {
		if (injected) return;
		injected = true;

		// The generated component is cast to PrinoZaActivityInjector and used to inject this
		// instance viewed as PrinoZaActivity.
		PrinoZaActivityInjector injector = (PrinoZaActivityInjector) this.generatedComponent();
		injector.inject((PrinoZaActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
	}

	@Override
	public final Object generatedComponent() {
		return this.componentManager().generatedComponent();
	}

	@Override
	public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		// Requests for Hilt view models go to Hilt's activity factory, and all other requests fall
		// back to the inherited factory.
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

		// This can be null when the application is not a GeneratedComponentManager or onCreate never reached setup.
		if (componentManager != null) {
			componentManager.clear();
		}
	}
}
