package app.analytics;

/** Utility methods related to {@link java.lang.Object}. */
public abstract class ObjectUtils {

  /**
   * Compares two variables for equality.
   *
   * <p>The variables are equal if they are the same reference, or if {@code a} is not null and
   * a.equals(b).
   *
   * @param a A {@link Object} to compare.
   * @param b A {@link Object} to compare.
   * @return Whether or not the two variables are equal.
   */
  public static boolean equal(Object a, Object b) {
    // The same reference, including two nulls, counts as equal.
    if (a == b) {
      return true;
    }

    // A null a never equals a non-null b.
    if (a == null) {
      return false;
    }

    // A non-null a compared with a null b is left to a.equals(null).
    return a.equals(b);
  }
}
