package com.ixrozo.norvano.activity;

import android.content.Context;

import app.form.MainActivityInjector;

import com.ixrozo.norvano.BaseActivity2;

public abstract class MainActivityBase extends BaseActivity2 {
	/**
	 * Flips to true on the first inject() call. After that the method returns immediately.
	 */
	private boolean injected4 = false;

	MainActivityBase() {
		super();
		this.registerContextListener();
	}

	private void registerContextListener() {
		this.addOnContextAvailableListener(new d.b_2() {
			@Override
			public void a(Context context) {
				MainActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// This keeps injection to a single run per activity instance, whatever calls inject()
		// again.
		if (injected4) return;
		injected4 = true;

		MainActivityInjector injector = (MainActivityInjector) ((Fa.c_2) Fa.e_2.a(this)).y();

		injector.inject((MainActivity) Fa.e_2.a(this));
	}
}
