/*
 * Adds Hilt field injection to a SpotlightActivity subclass. The constructor registers a
 * context-available listener that calls inject(). inject() gets the generated component by casting
 * this to its component holder, then injects into this instance as a BarcodeScannerBaseActivity.
 */
package com.ixrozo.norvano.activity;

import android.content.Context;

import app.form.FragmentInjector;

import com.ixrozo.norvano.SpotlightActivity;

public abstract class HiltActivityBase extends SpotlightActivity {
	private boolean injected2 = false;

	HiltActivityBase() {
		super();
		this.registerContextListener();
	}

	private void registerContextListener() {
		this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				HiltActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// The flag limits the injector to one run per instance, however often inject() is reached.
		if (injected2) return;
		injected2 = true;

		FragmentInjector injector = (FragmentInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent();

		injector.inject((BarcodeScannerBaseActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
	}
}
