package app.talrivex;

import com.ixrozo.norvano.ui.vessel.VesselActivity;

/**
 * Injects the vessel details activity; the activity component implements it.
 */
public interface VesselInjector {
  void inject(VesselActivity activity);
}
