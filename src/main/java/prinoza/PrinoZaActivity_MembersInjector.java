/*
 * Writes the analytics use cases straight into the move-barrels activity's field; the private
 * constructor leaves the static method as the only entry.
 */
package prinoza;

import app.analytics.usecase.AnalyticsUseCases;
import com.ixrozo.norvano.ui.prinoZa.PrinoZaActivity;

/**
 * Sets the move-barrels activity's injected field.
 */
public final class PrinoZaActivity_MembersInjector {
  private PrinoZaActivity_MembersInjector() {
  }

  public static void injectAnalyticsUseCases(PrinoZaActivity instance, AnalyticsUseCases analyticsUseCases) {
    instance.analyticsUseCases = analyticsUseCases;
  }
}
