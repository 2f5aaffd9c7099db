/*
 * Checks Google Play services availability for an activity. When they are unavailable, it shows
 * the library's error dialog, using a request code read lazily from an integer resource, and
 * returns false.
 */
package com.ixrozo.norvano

import com.google.android.gms.common.GoogleApiAvailability
import androidx.fragment.app.FragmentActivity

abstract class PlayServicesCheck {
    companion object {
        /**
         * The resource is read only on the first failed check, and the result, including the -1
         * fallback, is cached afterwards.
         */
        private val resourceInteger = lazy(ResourceIntegerSupplier)

        private fun getResourceValue(): Int {
            return resourceInteger.value
        }

        fun checkPlayServices(activity: FragmentActivity): Boolean {
            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability
                .isGooglePlayServicesAvailable(activity)
            // A status of 0 is ConnectionResult.SUCCESS; any other status gets the dialog.
            if (status != 0) {
                googleApiAvailability.showErrorDialogFragment(
                    activity,
                    status,
                    getResourceValue()
                )
                return false
            }
            return true
        }

    }

    private object ResourceIntegerSupplier: Function0<Int> {
        override fun invoke(): Int {
            val resources = App.compositionRoot.getResources()
            // Falls back to -1 when resources are not available.
            return resources?.getInteger(R.integer.containerId) ?: -1
        }
    }
}
