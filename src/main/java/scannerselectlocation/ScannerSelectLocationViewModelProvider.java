package scannerselectlocation;

/**
 * Marks ScannerSelectLocationViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class ScannerSelectLocationViewModelProvider {
  private ScannerSelectLocationViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
