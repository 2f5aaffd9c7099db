package joblist;

/**
 * Marks JobsListViewModel as one the component builds: its entry in the activity's view-model keys.
 */
public final class JobsListViewModelProvider {
  private JobsListViewModelProvider() {
  }

  public static boolean get() {
    return true;
  }
}
