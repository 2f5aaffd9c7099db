/*
 * Answers questions about the device's hardware. Each answer is worked out on first use from the
 * app context's package manager, then cached in its lazy holder and not checked again.
 */
package app.data

import android.content.pm.PackageManager
import com.ixrozo.norvano.App

/**
 *  a utility to lazily check which hardware features
 *  are available on the device
 */

object FeatureFlags {

    /**
     * A device with only a front camera still counts as having a camera.
     */
    private val cameraAvailable = lazy {
        with(App.appContext) {
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                    packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        }
    }
    private val gpsAvailable = lazy {
        with(App.appContext) {
            packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        }
    }
    private val networkLocationAvailable = lazy {
        with(App.appContext) {
            packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK)
        }
    }
    private val locationAvailable = lazy {
        with(App.appContext) {
            packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION)
        }
    }

    /**
     * True when the device has a camera, or when App.isEnterpriseDevice() returns true even
     * without one. It reuses hasCamera's cached value.
     */
    private val cameraOrExtraAvailable = lazy {
        hasCamera() || App.isEnterpriseDevice()
    }

    fun isCameraOrExtra(): Boolean {
        return cameraOrExtraAvailable.value
    }


    fun hasCamera(): Boolean {
        return cameraAvailable.value
    }

    fun hasLocation(): Boolean {
        return locationAvailable.value

    }
}
