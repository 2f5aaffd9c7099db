package com.ixrozo.norvano;

import dagger.hilt.internal.GeneratedComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;


/**
 * Fragment-scope contract with one injector per fragment type. Each interface added here needs a
 * matching inject method in FragmentComponentImpl, even one that sets nothing.
 */
public abstract class FragmentComponent implements dagger.hilt.android.components.FragmentComponent,
                                        DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent,
                                        X9.EvdeVexFragmentInjector {
    // Build stage (see DaggerAppComponentInterim.java): each fragment's injector joins this list
    // when the fragment comes into the build: X9.EvdeVexFragmentInjector,
    // scannerselectandmove.ScannerSelectAndMoveInjector, scannerselectbarrel.ScannerBralaZaInjector,
    // scannerselectlocation.ScannerSelectLocationInjector, bralaza.BralaZaInjector,
    // selectlocation.SelectLocationInjector.
}
