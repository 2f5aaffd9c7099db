package bralaza;

/**
 * Marks BralaZaViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class BralaZaViewModelProvider {
  private BralaZaViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
