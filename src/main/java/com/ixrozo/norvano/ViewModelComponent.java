/*
 * Abstract view-model component type; ViewModelComponentImpl extends it to give Hilt's factory the
 * provider maps keyed by class name.
 */
package com.ixrozo.norvano;

import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;

public abstract class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
}
