/*
 * Abstract fragment component type that merges six fragment injector interfaces with Hilt's
 * fragment component and its fragment view-model entry point.
 */
package com.ixrozo.norvano;

import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import scannerselectandmove.ScannerSelectAndMoveInjector;
import scannerselectbarrel.ScannerBralaZaInjector;
import scannerselectlocation.ScannerSelectLocationInjector;
import bralaza.BralaZaInjector;
import selectlocation.SelectLocationInjector;
import X9.EvdeVexFragmentInjector;


/**
 * FragmentComponentImpl overrides an inject method for each of these fragment types, plus
 * getHiltInternalFactoryFactory, which it takes from its activity component. An injector added
 * here needs a matching override there.
 */
public abstract class FragmentComponent implements EvdeVexFragmentInjector,
                                        ScannerSelectAndMoveInjector,
                                        ScannerBralaZaInjector,
                                        ScannerSelectLocationInjector,
                                        BralaZaInjector,
                                        SelectLocationInjector,
                                        dagger.hilt.android.components.FragmentComponent,
                                        DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
