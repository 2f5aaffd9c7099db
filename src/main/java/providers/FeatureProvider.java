package providers;

import app.prefs.PreferencesStore;
import featureflags.FeatureFlagRepository;

/**
 * Entry point of the app component for code that has no injected fields.
 */
public interface FeatureProvider {
    FeatureFlagRepository getFeatureFlagRepository();

    PreferencesStore getPreferencesStore();
}
