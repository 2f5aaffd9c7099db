package com.ixrozo.norvano;

import base.ActivityBaseInjector;
import hilt.internal.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;
import app.form.FragmentInjector;
import app.form.LandingLoginInjector;
import app.form.MainActivityInjector;
import app.form.ProductActivityInjector;
import joblist.JobsListInjector;
import prinoza.PrinoZaActivityInjector;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import X9.EvdeVexActivityInjector;
import app.talrivex.VesselInjector;

/**
 * Activity-scope contract. It gathers every activity and fragment injector interface plus the view
 * model factory entry point, so ActivityComponentImpl must implement all their methods.
 */
public abstract class ActivityComponent implements dagger.hilt.android.components.ActivityComponent, ActivityInjector, FragmentInjector, LandingLoginInjector, MainActivityInjector, ProductActivityInjector, EvdeVexActivityInjector, PrinoZaActivityInjector, VesselInjector, JobsListInjector, ActivityBaseInjector, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentEntryPoint, GeneratedComponent {
}
