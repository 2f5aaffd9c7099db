package prinoza;

import com.ixrozo.norvano.ui.prinoZa.PrinoZaActivity;

/**
 * Injects the move-barrels activity; the activity component implements it.
 */
public interface PrinoZaActivityInjector {
  void inject(PrinoZaActivity activity);
}
