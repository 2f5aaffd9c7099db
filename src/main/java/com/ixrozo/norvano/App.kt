package com.ixrozo.norvano

import android.content.Context
import android.content.res.Resources
import android.os.Build
import androidx.annotation.StringRes

/**
 * The application. BaseApplication builds the component and injects it before onCreate returns.
 * The companion gives the code the application context and passes the device scanner's scans to
 * the screen in front.
 */
class App : BaseApplication() {

    val compositionRoot: Context get() = this

    /** The feature flags, injected (AppInjectorHelper) before onCreate. */
    @JvmField var featureFlagRepository: featureflags.FeatureFlagRepository? = null

    /** Translations come with the app's own resources (the over-the-air service can't be had). */
    val lokaliseResources: Resources get() = resources

    private var scanListener: Navigator? = null

    /** Hands each device scan to the screen in front, if one listens. */
    val frontScreen: Navigator = object : Navigator {
        override fun register(mayBeNull: String?, barcodeNameResolver: BarcodeNameResolver) {
            scanListener?.register(mayBeNull, barcodeNameResolver)
        }

        override fun reset() {
            scanListener?.reset()
        }
    }

    override fun onCreate() {
        instance = this
        super.onCreate()
    }

    companion object {
        @JvmStatic
        lateinit var instance: App
            private set

        val appContext: Context get() = instance
        val compositionRoot: Context get() = instance
        val context: Context get() = instance

        fun appContext(): Context = instance
        fun compositionRoot(): Context = instance
        fun requireCompositionRoot(): Context = instance
        fun context(): Context = instance
        fun instance(): App = instance

        fun getString(@StringRes id: Int): String = instance.getString(id)

        /** A Zebra device, whose built-in scanner is reached through EMDK. */
        fun isEnterpriseDevice(): Boolean = Build.MANUFACTURER.startsWith("Zebra", ignoreCase = true)

        /** A device with a built-in scanner, reached through EMDK. */
        fun hasHardwareScanner(): Boolean = isEnterpriseDevice()

        /** The screen in front takes the device scanner's scans until it removes itself. */
        fun addListener(listener: Navigator) {
            instance.scanListener = listener
        }

        fun removeListener(listener: Navigator) {
            if (instance.scanListener === listener) instance.scanListener = null
        }
    }
}
