/*
 * Activity-scope component type that merges Hilt's activity component, its view-model and
 * fragment-builder entry points, and one injector interface for each activity group.
 * ActivityComponentImpl in DaggerAppComponent extends it and stores the Activity it was built for.
 */
package com.ixrozo.norvano;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import android.app.Activity;

import app.form.FragmentInjector;
import app.form.LandingLoginInjector;
import app.form.MainActivityInjector;
import app.form.ProductActivityInjector;
import joblist.JobsListInjector;
import prinoza.PrinoZaActivityInjector;
import X9.EvdeVexActivityInjector;
import app.talrivex.VesselInjector;

/**
 * This class is abstract, so a concrete subclass must override every inject overload that these
 * injector interfaces add. An injector listed here needs a matching override in
 * ActivityComponentImpl.
 */
public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent, ActivityInjector, FragmentInjector, LandingLoginInjector, MainActivityInjector, ProductActivityInjector, EvdeVexActivityInjector, PrinoZaActivityInjector, VesselInjector, JobsListInjector {
    /** The activity this component belongs to. */
    public abstract Activity getActivity();
}
