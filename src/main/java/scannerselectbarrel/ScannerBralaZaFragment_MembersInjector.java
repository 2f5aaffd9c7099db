/*
 * Holds one static method that writes an injected value into a field of the camera select-barrels
 * fragment; the private constructor keeps the class from being instantiated.
 */
package scannerselectbarrel;

import app.prefs.PreferencesStore;
import com.ixrozo.norvano.ui.prinoZa.scannerBralaZa.ScannerBralaZaFragment;

/**
 * Sets the camera select-barrels fragment's injected field.
 */
public final class ScannerBralaZaFragment_MembersInjector {
  private ScannerBralaZaFragment_MembersInjector() {
  }

  public static void injectPreferencesStore(ScannerBralaZaFragment instance, PreferencesStore preferencesStore) {
    instance.viewModelFactory = preferencesStore;
  }
}
