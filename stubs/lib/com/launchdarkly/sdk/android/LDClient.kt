// Stand-in for LaunchDarkly's Android client (LDClient), the feature-flag service. The service
// can't be reached from here, so the client holds no flags: every flag answers with the default
// that the code passes, as the real client does before it has flags. LDContext comes from the
// served launchdarkly-java-sdk-common.
package com.launchdarkly.sdk.android

import android.app.Application
import com.launchdarkly.sdk.LDContext

class LDClient private constructor(val config: LDConfig, val context: LDContext) {

    fun boolVariation(flagKey: String, defaultValue: Boolean): Boolean = flags[flagKey] as? Boolean ?: defaultValue

    /** Switches to another context; with no service there are still no flags to fetch for it. */
    fun identify(context: LDContext): java.util.concurrent.Future<Void?> =
        java.util.concurrent.CompletableFuture.completedFuture(null)

    companion object {
        private var instance: LDClient? = null
        private val flags = HashMap<String, Any>()

        /** Hands the clients a flag's value, as the service would send it (for tests). */
        @JvmStatic
        fun deliverFlag(flagKey: String, value: Any?) = synchronized(this) { if (value == null) flags.remove(flagKey) else flags[flagKey] = value }

        /** Starts the client for the context; startWaitSeconds is not waited, as no flags will come. */
        @JvmStatic
        fun init(application: Application, config: LDConfig, context: LDContext, startWaitSeconds: Int): LDClient =
            synchronized(this) { LDClient(config, context).also { instance = it } }

        @JvmStatic
        fun get(): LDClient = synchronized(this) {
            instance ?: throw IllegalStateException("LDClient.get() was called before init()")
        }
    }
}
