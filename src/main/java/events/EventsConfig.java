/*
 * Holds event-delivery settings in final fields set once by the constructor. A negative worker
 * count or capacity is replaced by a default, and the private-attribute list is copied.
 */
package events;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class EventsConfig {
	
  final boolean sendEvents;
  final int flushWorkers;
  final long flushIntervalMillis;
  final Base64Tables httpConfig;
  final VolumeFieldState proxyConfig;
  final int capacity;
  final URI eventsUri;
  final long diagnosticIntervalMillis;
  final boolean diagnosticsEnabled;
  final boolean allAttributesPrivate;
  final List privateAttributes;

  public EventsConfig(
      boolean sendEvents,
      int flushWorkers,
      DistanceCalculator distanceCalculator,
      long flushIntervalMillis,
      Base64Tables httpConfig,
      VolumeFieldState proxyConfig,
      int capacity,
      URI eventsUri,
      long diagnosticIntervalMillis,
      boolean diagnosticsEnabled,
      boolean allAttributesPrivate,
      Collection privateAttributes
      ) {
    this.sendEvents = sendEvents;
    // Only negative values are replaced: -3 becomes 1, but 0 stays 0. capacity below works the
    // same way, with 5 as its default.
    this.flushWorkers = flushWorkers >= 0 ? flushWorkers : 1;
    this.flushIntervalMillis = flushIntervalMillis;
    this.httpConfig = httpConfig;
    this.proxyConfig = proxyConfig;
    this.capacity = capacity >= 0 ? capacity : 5;
    this.eventsUri = eventsUri;
    this.diagnosticIntervalMillis = diagnosticIntervalMillis;
    this.diagnosticsEnabled = diagnosticsEnabled;
    this.allAttributesPrivate = allAttributesPrivate;
    // Copying means later changes to the caller's collection do not reach this config; null
    // becomes an empty list.
    this.privateAttributes = privateAttributes == null ? Collections.emptyList() :
      new ArrayList<>(privateAttributes);
  }
}
