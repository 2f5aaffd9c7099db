package com.ixrozo.norvano;

import base.ActivityRetainedInjector;
import hilt.internal.ActivityComponentManager;
import hilt.internal.ViewModelComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Retained-scope contract, implemented by ActivityRetainedComponentImpl with one cached
 * ActivityComponentCache.
 */
public abstract class ActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent, ActivityRetainedInjector, ActivityComponentManager.ActivityBuilderEntryPoint, ViewModelComponentManager.LifecycleEntryPoint, GeneratedComponent {
}
