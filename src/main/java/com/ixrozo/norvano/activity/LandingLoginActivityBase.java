/*
 * Adds Hilt field injection to a NorvanoBaseActivity subclass. A listener registered in the
 * constructor calls inject() once the context is available. inject() casts this to a component
 * holder, takes its generated component as a LandingLoginInjector, and injects into this instance
 * as a LandingLoginActivity.
 */
package com.ixrozo.norvano.activity;

import app.form.LandingLoginInjector;

import app.main.NorvanoBaseActivity;

import android.content.Context;

public abstract class LandingLoginActivityBase extends NorvanoBaseActivity {
	private boolean injected3 = false;

	LandingLoginActivityBase() {
		super();
		this.registerContextListener();
	}

	private void registerContextListener() {
		this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				LandingLoginActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// A second call returns here, so the members are injected at most once per instance.
		if (injected3) return;
		injected3 = true;

		LandingLoginInjector injector = (LandingLoginInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent();

		injector.inject((LandingLoginActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
	}
}
