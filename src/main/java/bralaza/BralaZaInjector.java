package bralaza;

import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaFragment;

/**
 * Injects the barrel list fragment; the fragment component implements it.
 */
public interface BralaZaInjector {
  void inject(BralaZaFragment fragment);
}
