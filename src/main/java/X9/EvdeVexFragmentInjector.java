package X9;

import app.evdevex.EvdeVexFragment;

/**
 * Injects the dip calculator's fragment; the fragment component implements it.
 */
public interface EvdeVexFragmentInjector {
  void inject(EvdeVexFragment fragment);
}
