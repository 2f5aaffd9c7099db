package app.data

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.Fragment
import app.model2.CallbackAsyncTask
import app.permission.LocationPermission
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

/**
 * Fused location updates and reverse geocoding. Results go to a LocationListener that must be an
 * Activity or a Fragment.
 */
class LocationHelper {

    /**
     * Callback receiving the location updates.
     */
    private val locationCallback: LocationCallback

    /**
     * Client used to request and remove location updates.
     */
    private lateinit var locationClient: FusedLocationProviderClient

    private lateinit var geoCoder: Geocoder
    private lateinit var listener: LocationListener

    /**
     * Task used for reverse geocoding in background
     */
    private var currentTask: CallbackAsyncTask? = null


    companion object LocationHelperCompanion {}

    /** The screen that asked for the place: an Activity or a Fragment. */
    interface LocationListener {
        fun onLocationUnavailable()
        fun onLocationResolved(latitude: Double, longitude: Double, address: Address?)
        fun onLocationUpdatesRequested()
    }

    /**
     * Sets only geoCoder. Members that read listener or locationClient need the ApiClient
     * constructor, so only reverseGeocode fits here.
     */
    constructor(context: Context) {
        locationCallback = LocationCallbackImpl()
        this.geoCoder = Geocoder(context)
    }

    constructor(listener: LocationListener) {
        locationCallback = LocationCallbackImpl()
        this.listener = listener
        // requireContext throws if the Fragment is not attached. A listener that is neither an
        // Activity nor a Fragment fails construction.
        var context = when (listener) {
            is Activity -> {
                locationClient = LocationServices.getFusedLocationProviderClient(this.listener as Activity)
                listener
            }

            is Fragment -> {
                locationClient = LocationServices.getFusedLocationProviderClient(
                    (this.listener as Fragment).requireContext()
                )
                listener.requireContext()
            }
            else -> {
                throw Exception("Must implemented by Activity or Fragment")
            }
        }
        this.geoCoder = Geocoder(context)

    }


    /**
     * Resolved on each call, so a Fragment must still be attached when settings or providers are
     * checked.
     */
    private fun getActivityContext(): Context {
        return when (listener) {
            is Activity -> {
                listener as Activity
            }

            is Fragment -> {
                (listener as Fragment).requireContext()

            }
            else -> {
                throw Exception("Must implemented by Activity or Fragment")
            }
        }
    }

    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * [SettingsClient.checkLocationSettings] method, with the results provided through a listener.
     */
    private fun checkLocationSettings(success: () -> Unit) {
        // Describes needs for the settings check only: 1 s interval, 0.5 s fastest, high accuracy.
        // The actual updates use their own 5 s request.
        val locationSettingsRequest = LocationRequest.create()?.apply {
            interval = 1_000
            fastestInterval = 500
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }?.let { locationRequest ->
            LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        }

        // Null only if a builder step returned null, and then neither listener runs. A failure
        // that is not resolvable reports onLocationUnavailable to the listener.
        val task =
            locationSettingsRequest?.build()?.let { settingsRequest ->
                LocationServices.getSettingsClient(getActivityContext()).checkLocationSettings(settingsRequest)
            }
        /**
         * Then, [checkLocationSettings] checks whether the location providers satisfy the
         * conditions in [LocationSettingsRequest], specifying success or failure through a listener.
         *
         * Invoking success() when device's location settings are adequate. Otherwise,  checks
         * if the device has optimal location settings, and brings up a dialog to enable them if needed.
         */
        task?.addOnSuccessListener { success() }?.addOnFailureListener { exception ->
            // If device settings are not adequate, prompts user with dialog to enable settings
            /**
             * If the error is of type ResolvableApiException, its startResolutionForResult()
             * method can prompt the user to enable device locations.
             */
            if (exception is ResolvableApiException) {
                try {
                    // The listener hears onLocationUnavailable before the prompt opens. 1002 is
                    // the request code the host's result handler receives.
                    listener.onLocationUnavailable()
                    // Show the dialog to enable the location settings
                    if (listener is Fragment) {
                        (listener as Fragment).startIntentSenderForResult(
                            exception.resolution.intentSender,
                            1002,
                            null,
                            0,
                            0,
                            0,
                            null
                        )

                    } else if (listener is Activity) {
                        // Here the result goes to the Activity rather than a Fragment.
                        exception.startResolutionForResult(listener as Activity, 1002)
                    }
                } catch (sie: IntentSender.SendIntentException) {
                    // keep continuing

                }
            } else {
                listener.onLocationUnavailable()
            }
        }
    }


    private inner class LocationCallbackImpl : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            // Reverse geocode the last location into an address
            locationResult.lastLocation?.let { lastLocation ->
                val latitude = lastLocation.latitude
                val longitude = lastLocation.longitude
                // Each new fix cancels a lookup still running. With 5 s updates, a slow geocoder
                // may only ever deliver the latest position.
                reverseGeocode(latitude, longitude) { _, _, address ->
                    listener.onLocationResolved(latitude, longitude, address)
                }


            }
        }
    }


    /**
     * Perform reverse Geocoding task
     */
    fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        callback: (Double, Double, Address?) -> Unit
    ) {
        // Cancelling clears currentTask through onCancel, so at most one lookup is in flight.
        currentTask?.cancel(true)
        val task: () -> Address? = {
            var address: Address? = null;
            try {
                // Asks for at most one result. An empty list makes first() throw, which the catch
                // turns into a null address, as with any geocoder failure.
                address =
                    geoCoder.getFromLocation(latitude, longitude, 1)?.first()
            } catch (e: Exception) {

            }
            address
        }
        currentTask = CallbackAsyncTask(completion = { address ->
            currentTask = null
            callback(latitude, longitude, address as Address?)
        }, onCancel = {
            currentTask = null
        }).also {
            it.execute(task)
        }
    }

    fun getLocationEnabled(): Boolean = isLocationEnabled()

    fun isLocationEnabled(): Boolean {
        val locationManager = getActivityContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only the GPS and network providers count; other providers are not checked.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(
            LocationManager.NETWORK_PROVIDER
        )

    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    fun startLocationUpdates() {

        when (listener) {
            is Activity -> {
                val activity = listener as Activity
                if (LocationPermission.checkLocationPermission(
                        activity,
                        true
                    )
                ) {
                    // Begin by checking if the device has the necessary location settings.
                    checkLocationSettings {
                        // Clears any earlier request for this callback before the new one is made.
                        locationClient.removeLocationUpdates(locationCallback)
                        // Looper.myLooper() is the looper of the thread running the success
                        // listener. Task listeners default to the main thread, so updates arrive
                        // there.
                        locationClient.requestLocationUpdates(
                            LocationRequest().apply {
                                priority =
                                    LocationRequest.PRIORITY_HIGH_ACCURACY
                                // Equal interval and fastest interval, so fixes come no more often
                                // than every 5 s.
                                interval = 5000
                                fastestInterval = 5000
                            }, locationCallback, Looper.myLooper()
                        )
                        // Sent only after the settings check passes; a refused permission sends
                        // onLocationUnavailable instead.
                        listener.onLocationUpdatesRequested()

                    }
                } else {
                    listener.onLocationUnavailable()
                }
            }

            is Fragment -> {
                val fragment = (listener as Fragment)
                if (LocationPermission.checkLocationPermissionFromFragment(
                        fragment,
                        true
                    )
                ) {
                    // Begin by checking if the device has the necessary location settings.
                    checkLocationSettings {
                        locationClient.removeLocationUpdates(locationCallback)
                        locationClient.requestLocationUpdates(
                            LocationRequest().apply {
                                priority =
                                    LocationRequest.PRIORITY_HIGH_ACCURACY
                                interval = 5000
                                fastestInterval = 5000
                            }, locationCallback, Looper.myLooper()
                        )
                        listener.onLocationUpdatesRequested()

                    }
                } else {
                    listener.onLocationUnavailable()
                }

            }

            else -> {
                throw Exception("Must implemented by Activity or Fragment")
            }
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    fun stopLocationUpdates() {
        // Needs the LocationListener constructor, as locationClient is set only there. A lookup already
        // running is not cancelled and may still reach the listener.
        locationClient.removeLocationUpdates(locationCallback)

    }
}
