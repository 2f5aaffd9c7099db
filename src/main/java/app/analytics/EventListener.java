package app.analytics;

import android.os.Bundle;

/** Receives events given by origin, name, parameters and timestamp. */
public interface EventListener {

  /**
   * Called for an event.
   *
   * @param origin The origin of the event.
   * @param name The name of the event.
   * @param params The parameters of the event.
   * @param timestamp The timestamp of the event.
   */
  void onEvent(String origin, String name, Bundle params, long timestamp);
}
