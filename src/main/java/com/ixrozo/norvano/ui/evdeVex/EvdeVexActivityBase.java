package com.ixrozo.norvano.ui.evdeVex;

import Fa.c_2;

import evdevex.EvdeVexInjector;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.d_2;
import androidx.lifecycle.X_2;

public abstract class EvdeVexActivityBase extends d_2 implements c_2 {
	private boolean injected = false;
	/**
	 * Volatile for the double-checked locking in getActivityComponentManager(). Creation itself is
	 * guarded by componentLock.
	 */
	private volatile Da.a_2 componentHolder;
	private final Object componentLock = new Object();
	private Da.g_2 componentManager;

	EvdeVexActivityBase() {
		super();
		this.addInjectionListener();
	}

	private void addInjectionListener() {
		this.addOnContextAvailableListener(new d.b_2() {
			@Override
			public void a(Context context) {
				EvdeVexActivityBase.this.inject();
			}
		});
	}

	/**
	 * This only runs when the application is a Fa.b_2. Otherwise componentManager stays null, and
	 * onDestroy skips a().
	 */
	private void setupComponentManager() {
		if (getApplication() instanceof Fa.b_2) {
			componentManager = this.getActivityComponentManager().b();
			if (componentManager.b()) {
				componentManager.c(this.getDefaultViewModelCreationExtras());
			}
		}
	}

	public final Da.a_2 getActivityComponentManager() {
		{
			// The holder is created at most once, even when several threads arrive here first.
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

	protected Da.a_2 createComponentManager() {
		return new Da.a_2(this);
	}

	protected void inject() {
		// Runs once per instance, whether the listener or another caller reaches it first.
		if (injected) return;
		injected = true;

		EvdeVexInjector injector = (EvdeVexInjector) this.y();
		injector.inject((EvdeVexActivity) Fa.e_2.a(this));
	}

	@Override
	public final Object y() {
		return this.getActivityComponentManager().y();
	}

	@Override
	public X_2.c_2 getDefaultViewModelProviderFactory() {
		return Ca.a_2.a(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setupComponentManager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// This is null if the application is not a Fa.b_2 or setup never ran.
		if (componentManager != null) {
			componentManager.a();
		}
	}
}
