package scannerselectlocation;

import com.ixrozo.norvano.ui.prinoZa.scannerSelectLocation.ScannerSelectLocationFragment;

/**
 * Injects the camera location fragment; the fragment component implements it.
 */
public interface ScannerSelectLocationInjector {
  void inject(ScannerSelectLocationFragment fragment);
}
