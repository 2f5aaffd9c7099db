package app.analytics;

/** Util methods for working with {@link Object}. */
public abstract class EqualityUtils {

  /**
   * Compares two values for equality. Returns true if they are the same reference, or if
   * {@code a} is not null and a.equals(b).
   *
   * @param a A {@link Object} to compare.
   * @param b A {@link Object} to compare.
   * @return Whether or not the two variables are equal.
   */
  public static boolean equal(Object a, Object b) {
    // The same reference, including two nulls, is equal.
    if (a == b) {
      return true;
    }
    // A null a against a non-null b is unequal. A non-null a against a null b is left to a.equals.
    if (a == null) {
      return false;
    }
    return a.equals(b);
  }
}
