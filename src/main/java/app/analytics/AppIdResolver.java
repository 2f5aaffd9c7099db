package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Util methods for resolving the 'google_app_id' value.
 */
public abstract class AppIdResolver {

  /**
   * Returns the entry of {@code values} at the first index where {@code applyTo} holds
   * {@code value}, or null if there is none.
   */
  public static String findMatchingValue(String value, String[] applyTo, String[] values) {
    Preconditions.checkNotNull(applyTo);
    Preconditions.checkNotNull(values);
    // Only the first min(length) pairs are read. Extra entries in the longer array are ignored.
    int arrayLength = Math.min(applyTo.length, values.length);
    for (int i = 0; i < arrayLength; i++) {
      String checkTo = applyTo[i];
      // Null matches null, and the first match wins. For example, "a" with applyTo {"a","b","a"}
      // and values {"1","2"} gives "1", and index 2 is never read.
      if ((value == null && checkTo == null) || (value != null && value.equals(checkTo))) {
        return values[i];
      }
    }
    return null;
  }

  /**
   * Resolves the google_app_id value from the resources of {@code context}, passing along
   * {@code appId} or, when it is empty, the default app ID of {@code context}.
   */
  public static String getGoogleAppId(Context context, String packageName, String appId) {
    Preconditions.checkNotNull(context);
    // TextUtils.isEmpty treats null as empty, so a null appId also falls back to the default app
    // ID.
    String googleAppId =
        VolumeFieldState.getStringResource(
            "google_app_id",
            context.getResources(),
            TextUtils.isEmpty(appId) ? VolumeFieldState.getDefaultAppId(context) : appId);
    return googleAppId;
  }
}
