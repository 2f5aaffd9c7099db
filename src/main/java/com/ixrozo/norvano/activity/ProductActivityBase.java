package com.ixrozo.norvano.activity;

import android.content.Context;

import app.form.ProductActivityInjector;

import com.ixrozo.norvano.BaseActivity2;

public abstract class ProductActivityBase extends BaseActivity2 {
	private boolean injected5 = false;

	ProductActivityBase() {
		super();
		// The listener has to be registered at construction, before the context is available.
		// Otherwise injection would never run.
		this.registerContextListener();
	}

	private void registerContextListener() {
		this.addOnContextAvailableListener(new d.b_2() {
			@Override
			public void a(Context context) {
				ProductActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// Injection is one-shot per instance. Repeated calls fall through here without effect.
		if (injected5) return;
		injected5 = true;

		ProductActivityInjector injector = (ProductActivityInjector) ((Fa.c_2) Fa.e_2.a(this)).y();

		injector.inject((ProductActivity) Fa.e_2.a(this));
	}
}
