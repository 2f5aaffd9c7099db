package scannerselectandmove;

/**
 * Marks ScannerSelectAndMoveViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class ScannerSelectAndMoveViewModelProvider {
  private ScannerSelectAndMoveViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
