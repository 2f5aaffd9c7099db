package app.analytics;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/** The interface for a measurement service. */
public interface MeasurementService {

  /**
   * Logs an app event.
   *
   * @param platformName PlatformName represents the name of the logging platform.
   * @param name Name of the event to be logged.
   * @param params EventParams to be logged with the event.
   */
  void logEvent(String platformName, String name, Bundle params);

  /**
   * Sets a conditional user property.
   *
   * @param originPlatformName the origin of the user property.
   * @param conditionalPropertyKey the key of the conditional user property.
   * @param conditionalUserProperty conditional user property to be set.
   */
  void setConditionalUserProperty(
      String originPlatformName,
      String conditionalPropertyKey,
      Bundle conditionalUserProperty);

  /**
   * Returns a list of conditional user properties.
   *
   * @param platformName PlatformName for which to return properties.
   * @param propertyPrefix PropertyPrefix for the matching properties.
   */
  List getConditionalUserProperties(String platformName, String propertyPrefix);

  /**
   * Returns a map from user property names to their values.
   *
   * @param platformName PlatformName for which to return values.
   * @param propertyPrefix PropertyPrefix for the matching properties.
   * @param includeInternalRestrictions Whether to include internal user properties.
   */
  Map getUserProperties(
      String platformName,
      String propertyPrefix,
      boolean includeInternalRestrictions);

  /**
   * Sets consent values.
   *
   * @param consentSettings The consent settings to apply.
   */
  void setConsent(Bundle consentSettings);


  /** @return The app instance ID. */
  String getAppInstanceId();

  /** @return The current screen name. */
  String getCurrentScreenName();

  /** @return The app ID origin. */
  String getAppIdOrigin();

  /** @return The GMP app ID. */
  String getGmpAppId();

  /** @return A measurement service's current time in milliseconds. */
  long getCurrentTimeMillis();

  /**
   * @return The maximum number of user properties for the given origin.
   */
  int getMaxUserProperties(String origin);

  /**
   * Marks the beginning of an ad unit's exposure.
   *
   * @param adUnitId Identifier of the ad unit to begin exposure for.
   */
  void beginAdUnitExposure(String adUnitId);

  /**
   * Marks the end of an ad unit's exposure.
   *
   * @param adUnitId Identifier of the ad unit to end exposure for.
   */
  void endAdUnitExposure(String adUnitId);
}
