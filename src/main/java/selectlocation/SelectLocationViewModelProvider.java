package selectlocation;

/**
 * Marks SelectLocationViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class SelectLocationViewModelProvider {
  private SelectLocationViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
