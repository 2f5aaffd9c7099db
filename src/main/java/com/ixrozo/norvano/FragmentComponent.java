package com.ixrozo.norvano;

import base.FragmentBaseInjector;
import generated.GeneratedComponentManager;
import scannerselectandmove.ScannerSelectAndMoveInjector;
import scannerselectbarrel.ScannerBralaZaInjector;
import scannerselectlocation.ScannerSelectLocationInjector;
import bralaza.BralaZaInjector;
import selectlocation.SelectLocationInjector;
import viewmodel.ViewModelFactories;

import X9.EvdeVexFragmentInjector;

/**
 * Fragment-scope contract with one injector per fragment type. Each interface added here needs a
 * matching inject method in FragmentComponentImpl, even one that sets nothing.
 */
public abstract class FragmentComponent implements EvdeVexFragmentInjector,
                                        ScannerSelectAndMoveInjector,
                                        ScannerBralaZaInjector,
                                        ScannerSelectLocationInjector,
                                        BralaZaInjector,
                                        SelectLocationInjector,
                                        FragmentBaseInjector,
                                        ViewModelFactories.FragmentEntryPoint, GeneratedComponentManager {
}
