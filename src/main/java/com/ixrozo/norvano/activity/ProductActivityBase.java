/*
 * Adds Hilt field injection to a SpotlightActivity subclass. Its constructor registers a
 * context-available listener that calls inject(). inject() reads the generated component through
 * the holder cast and injects into this instance as a ProductActivity, using
 * ProductActivityInjector.
 */
package com.ixrozo.norvano.activity;

import android.content.Context;

import app.form.ProductActivityInjector;

import com.ixrozo.norvano.SpotlightActivity;

public abstract class ProductActivityBase extends SpotlightActivity {
	private boolean injected5 = false;

	ProductActivityBase() {
		super();
		this.registerContextListener();
	}

	private void registerContextListener() {
		this.addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
			@Override
			public void onContextAvailable(Context context) {
				ProductActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// The flag is set before injecting, so a later call to inject() returns without running
		// the injector again.
		if (injected5) return;
		injected5 = true;

		ProductActivityInjector injector = (ProductActivityInjector) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent();

		injector.inject((ProductActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
	}
}
