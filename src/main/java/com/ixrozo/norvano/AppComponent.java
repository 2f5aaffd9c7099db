package com.ixrozo.norvano;

import hilt.internal.ViewModelComponentManager;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;
import providers.FeatureProvider;

/**
 * App-scope contract. It injects App and exposes the app-wide singletons.
 */
public abstract class AppComponent implements AppInjector, FeatureProvider, FragmentGetContextFix.FragmentGetContextFixEntryPoint, ViewModelComponentManager.ComponentEntryPoint, GeneratedComponent {

}
