package com.ixrozo.norvano;

import base.ViewModelBaseInjector;
import generated.GeneratedComponentManager;
import viewmodel.ViewModelFactoryModule;

/**
 * View model scope contract. ViewModelComponentImpl supplies the view model map.
 */
public abstract class ViewModelComponent implements ViewModelBaseInjector, ViewModelFactoryModule.ViewModelEntryPoint, GeneratedComponentManager {
}
