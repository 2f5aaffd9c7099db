/*
 * Adds Hilt field injection to a SpotlightActivity subclass. The constructor registers a listener
 * that calls inject() when the context becomes available. inject() gets the generated component as
 * a MainActivityInjector and injects into this instance cast to MainActivity.
 */
package com.ixrozo.norvano.activity;

import android.content.Context;

import app.form.MainActivityInjector;

import com.ixrozo.norvano.SpotlightActivity;

public abstract class MainActivityBase extends SpotlightActivity {
	private boolean injected4 = false;

	MainActivityBase() {
		super();
		this.registerContextListener();
	}

	private void registerContextListener() {
		this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				MainActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// The injector runs only once per instance; any repeated call to inject() stops at this
		// check.
		if (injected4) return;
		injected4 = true;

		MainActivityInjector injector = (MainActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent();

		injector.inject((MainActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
	}
}
