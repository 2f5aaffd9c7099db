package com.ixrozo.norvano;

import base.ActivityRetainedInjector;
import hilt.internal.ActivityComponentManager;
import hilt.internal.ViewModelComponentManager;
import generated.GeneratedComponentManager;

/**
 * Retained-scope contract, implemented by ActivityRetainedComponentImpl with one cached
 * ActivityComponentCache.
 */
public abstract class ActivityRetainedComponent implements ActivityRetainedInjector, ActivityComponentManager.ActivityBuilderEntryPoint, ViewModelComponentManager.LifecycleEntryPoint, GeneratedComponentManager {
}
