package S9;

/**
 * Marks app.scanner.ScannerViewModel as one the component builds: its entry in the activity's
 * view-model keys.
 */
public final class ScannerViewModelProvider {
  private ScannerViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
