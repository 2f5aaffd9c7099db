package com.ixrozo.norvano;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import android.app.Activity;

/**
 * Activity-scope contract. It gathers every activity and fragment injector interface plus the view
 * model factory entry point, so ActivityComponentImpl must implement all their methods.
 */
public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent, ActivityInjector, app.form.LandingLoginInjector, app.form.MainActivityInjector, app.form.ProductActivityInjector,
        X9.EvdeVexActivityInjector, app.talrivex.VesselInjector {
    // Build stage (see DaggerAppComponentInterim.java): each screen's injector joins this list when
    // the screen comes into the build: ActivityInjector (SpotlightActivity), FragmentInjector,
    // LandingLoginInjector, MainActivityInjector, ProductActivityInjector (app.form),
    // X9.EvdeVexActivityInjector, prinoza.PrinoZaActivityInjector, app.talrivex.VesselInjector,
    // joblist.JobsListInjector.

    /** The activity this component belongs to. */
    public abstract Activity getActivity();
}
