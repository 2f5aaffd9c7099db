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
		// Registered from the constructor so that it is in place before the context becomes
		// available, which triggers injection.
		this.addOnContextAvailableListener(new d.b_2() {
			@Override
			public void a(Context context) {
				LandingLoginActivityBase.this.inject();
			}
		});
	}

	@Override
	protected void inject() {
		// This guard makes injection happen once, even if inject() is reached again later.
		if (injected3) return;
		injected3 = true;

		LandingLoginInjector injector = (LandingLoginInjector) ((Fa.c_2) Fa.e_2.a(this)).y();

		injector.inject((LandingLoginActivity) Fa.e_2.a(this));
	}
}
