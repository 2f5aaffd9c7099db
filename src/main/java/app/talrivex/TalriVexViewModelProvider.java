package app.talrivex;

/**
 * Marks TalriVexViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class TalriVexViewModelProvider {
  private TalriVexViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
