package app.analytics;

import android.os.Bundle;

/** Util methods for dealing with {@link Bundle}s of conditional user properties. */
public abstract class BundleValues {

  /**
   * Returns the field of {@code bundle} identified by {@code fieldName}. If that field is not
   * present, {@code nullValue} is returned. If that field is not of type {@code type}, an
   * IllegalStateException is thrown.
   */
  public static Object getConditionalValue(
      Bundle bundle, String fieldName, Class type, Object nullValue) {
    // A missing key and a key mapped to null both yield nullValue.
    Object value = bundle.get(fieldName);
    if (value == null) {
      return nullValue;
    } else if (!type.isAssignableFrom(value.getClass())) {
      // isAssignableFrom accepts subclasses of type, so only a value of an unrelated class reaches
      // this throw.
      throw new IllegalStateException(
          String.format(
              "Invalid conditional user property field type. '%s' expected [%s] but was [%s]",
              fieldName, type.getCanonicalName(), value.getClass().getCanonicalName()));
    }
    return value;
  }

  /**
   * Adds {@code value} to {@code bundle} as the {@code "value"} field.
   */
  public static void putValue(Bundle bundle, Object value) {
    // Only Double and Long keep their type. An Integer 5 is stored as the string "5", and a null
    // value throws NullPointerException at toString.
    if (value instanceof Double) {
      bundle.putDouble("value", (Double) value);
    } else if (value instanceof Long) {
      bundle.putLong("value", (Long) value);
    } else {
      bundle.putString("value", value.toString());
    }
  }
}
