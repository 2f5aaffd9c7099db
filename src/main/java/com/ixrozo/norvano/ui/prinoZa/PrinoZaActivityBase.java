package com.ixrozo.norvano.ui.prinoZa;

import Fa.c_2;

import prinoza.PrinoZaInjector;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.d_2;
import androidx.lifecycle.X_2;

public abstract class PrinoZaActivityBase extends d_2 implements c_2 {
	private boolean injected = false;
	/**
	 * Volatile so the unlocked null check in getActivityComponentManager() sees a completed
	 * holder. Creation is guarded by componentLock.
	 */
	private volatile Da.a_2 componentHolder;
	private final Object componentLock = new Object();
	private Da.g_2 componentManager;

	PrinoZaActivityBase() {
		super();
		this.addInjectionListener();
	}

	private void addInjectionListener() {
		this.addOnContextAvailableListener(new d.b_2() {
			@Override
			public void a(Context context) {
				PrinoZaActivityBase.this.inject();
			}
		});
	}

	/**
	 * Skipped unless the application is a Fa.b_2. In that case componentManager remains null and
	 * onDestroy does nothing with it.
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
			// The second null check inside the lock keeps concurrent first callers from building
			// two holders.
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
		// The first call wins. The listener or any later caller returns without injecting again.
		if (injected) return;
		injected = true;

		PrinoZaInjector injector = (PrinoZaInjector) this.y();
		injector.inject((PrinoZaActivity) Fa.e_2.a(this));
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

		// This can be null when the application is not a Fa.b_2 or onCreate never reached setup.
		if (componentManager != null) {
			componentManager.a();
		}
	}
}
