package com.ixrozo.norvano;

import base.ActivityBaseInjector;
import hilt.internal.FragmentComponentManager;
import generated.GeneratedComponentManager;
import app.form.FragmentInjector;
import app.form.LandingLoginInjector;
import app.form.MainActivityInjector;
import app.form.ProductActivityInjector;
import joblist.JobsListInjector;
import prinoza.PrinoZaActivityInjector;
import viewmodel.ActivityFragmentClassNames;
import viewmodel.ViewModelFactories;

import X9.EvdeVexActivityInjector;
import app.talrivex.VesselInjector;

/**
 * Activity-scope contract. It gathers every activity and fragment injector interface plus the view
 * model factory entry point, so ActivityComponentImpl must implement all their methods.
 */
public abstract class ActivityComponent implements ActivityInjector, FragmentInjector, LandingLoginInjector, MainActivityInjector, ProductActivityInjector, EvdeVexActivityInjector, PrinoZaActivityInjector, VesselInjector, JobsListInjector, ActivityBaseInjector, ViewModelFactories.ActivityEntryPoint, ActivityFragmentClassNames, FragmentComponentManager.FragmentEntryPoint, GeneratedComponentManager {
}
