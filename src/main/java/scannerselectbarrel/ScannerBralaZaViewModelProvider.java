package scannerselectbarrel;

/**
 * Marks ScannerBralaZaViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class ScannerBralaZaViewModelProvider {
  private ScannerBralaZaViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
