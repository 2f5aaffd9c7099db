package com.ixrozo.norvano;

import hilt.internal.ViewModelComponentManager;
import contextcheck.HiltContextCheck;
import generated.GeneratedComponentManager;
import providers.FeatureProvider;

/**
 * App-scope contract. It injects App and exposes the app-wide singletons.
 */
public abstract class AppComponent implements AppInjector, FeatureProvider, HiltContextCheck.EntryPoint, ViewModelComponentManager.ComponentEntryPoint, GeneratedComponentManager {

}
