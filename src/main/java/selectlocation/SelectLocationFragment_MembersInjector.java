/*
 * Writes the analytics use cases straight into the select-location fragment's field, which must be
 * visible to this class; the private constructor leaves only the static method.
 */
package selectlocation;

import app.analytics.usecase.AnalyticsUseCases;
import com.ixrozo.norvano.ui.prinoZa.selectLocation.SelectLocationFragment;

/**
 * Sets the select-location fragment's injected field.
 */
public final class SelectLocationFragment_MembersInjector {
  private SelectLocationFragment_MembersInjector() {
  }

  public static void injectAnalyticsUseCases(SelectLocationFragment instance, AnalyticsUseCases analyticsUseCases) {
    instance.analyticsUseCases = analyticsUseCases;
  }
}
