package app.scanner2;

/**
 * Marks ScanNavViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class ScanNavViewModelProvider {
  private ScanNavViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
