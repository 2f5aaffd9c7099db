/*
 * Each static method writes one dependency straight into a field of the fragment it is handed;
 * nothing here checks for null or sets an order between the two calls.
 */
package bralaza;

import app.analytics.usecase.AnalyticsUseCases;
import com.ixrozo.norvano.ui.prinoZa.bralaZa.BralaZaFragment;
import featureflags.FeatureFlagRepository;

/**
 * Sets the barrel list fragment's injected fields.
 */
public final class BralaZaFragment_MembersInjector {
  /**
   * Private, so the class only holds static methods and is never built.
   */
  private BralaZaFragment_MembersInjector() {
  }

  public static void injectFeatureFlagRepository(BralaZaFragment instance, FeatureFlagRepository featureFlagRepository) {
    instance.featureFlagRepository = featureFlagRepository;
  }

  public static void injectAnalyticsUseCases(BralaZaFragment instance, AnalyticsUseCases analyticsUseCases) {
    instance.analyticsUseCases = analyticsUseCases;
  }
}
