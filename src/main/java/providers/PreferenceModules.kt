/*
 * Builds the settings chain in order: the app's SharedPreferences, the PreferencesStore wrapping
 * them, the flag client keyed from that store, and last the flag repository, which needs both the
 * client and the store.
 */
package providers

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.prefs.PreferencesStore
import com.ixrozo.norvano.getAppPreferences
import com.launchdarkly.sdk.LDContext
import com.launchdarkly.sdk.android.LDClient
import com.launchdarkly.sdk.android.LDConfig
import featureflags.FeatureFlagRepository

/*
 * The providers of the preferences and feature-flag graph that DaggerAppComponent calls.
 */

object SharedPreferencesModule_ProvideSharedPreferencesFactory {
    @JvmStatic
    fun provideSharedPreferences(context: Context): SharedPreferences = context.getAppPreferences()
}

object PreferencesStoreModule_ProvidePreferencesStoreFactory {
    /**
     * The store built here is the one the flag client and the flag repository below both take.
     */
    @JvmStatic
    fun providePreferencesStore(sharedPreferences: SharedPreferences): PreferencesStore = PreferencesStore(sharedPreferences)
}

/**
 * LDClient.init needs the Application, hence the cast of applicationContext; its last argument, 0,
 * is how many seconds it waits for flags before returning.
 */
object LaunchDarklyModule_ProvideLaunchDarklyClientFactory {
    /** The flag service knows this installation by the anonymous key the preferences hold. */
    @JvmStatic
    fun provideLaunchDarklyClient(context: Context, preferencesStore: PreferencesStore): LDClient =
        LDClient.init(context.applicationContext as Application, LDConfig.Builder().build(), LDContext.create(preferencesStore.getFeatureFlag()), 0)
}

object FeatureFlagModule_ProvideFeatureFlagRepositoryFactory {
    /**
     * Takes an already initialised client, so the client factory above must run first.
     */
    @JvmStatic
    fun provideFeatureFlagRepository(client: LDClient, preferencesStore: PreferencesStore): FeatureFlagRepository =
        FeatureFlagRepository(client, preferencesStore)
}
