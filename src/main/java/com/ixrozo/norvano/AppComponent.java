/*
 * Root component type combining App injection, the API client and feature provider entry points,
 * and Hilt's fragment-context flag and retained-builder entry points. AppComponentImpl extends it
 * and implements each method.
 */
package com.ixrozo.norvano;

import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;
import di.ApiClientEntryPoint;

public abstract class AppComponent implements AppInjector, ApiClientEntryPoint, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent, providers.FeatureProvider {
}
