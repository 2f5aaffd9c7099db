package X9;

import com.ixrozo.norvano.ui.evdeVex.EvdeVexActivity;

/**
 * Injects the dip calculator's activity; the activity component implements it.
 */
public interface EvdeVexActivityInjector {
  void inject(EvdeVexActivity activity);
}
