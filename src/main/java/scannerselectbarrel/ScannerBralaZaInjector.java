package scannerselectbarrel;

import com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaFragment;

/**
 * Injects the camera select-barrels fragment; the fragment component implements it.
 */
public interface ScannerBralaZaInjector {
  void inject(ScannerBralaZaFragment fragment);
}
