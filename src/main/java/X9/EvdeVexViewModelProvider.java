package X9;

/**
 * Marks EvdeVexViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class EvdeVexViewModelProvider {
  private EvdeVexViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
