package featureflags

import app.domain.AppPreferences
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.LDClient

/**
 * Remote feature flags for this installation. The flag service knows the device by the anonymous
 * key the preferences hold; a flag the service has not sent is off.
 */
class FeatureFlagRepository(
    private val client: LDClient,
    private val preferences: AppPreferences
) {
    fun isEnabled(flag: FeatureFlag): Boolean = client.boolVariation(flag.key, false)

    /**
     * Asks the service for the flags of this device, as after a sign-in.
     */
    fun loadFlags(preferences: AppPreferences = this.preferences) {
        client.identify(LDContext.create(preferences.getFeatureFlag()))
    }
}
