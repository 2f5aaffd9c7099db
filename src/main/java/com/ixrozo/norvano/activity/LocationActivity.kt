/*
 * Base activity that moves a map to the device's position using fused location updates. A centring
 * request either uses the last cached fix, or marks a pending move and runs a chain of steps:
 * permission check, location-settings check (with a resolution dialog if needed), then updates.
 * The next fix delivered to the callback performs the pending move. Updates stop in onPause and
 * restart in onResume once settings have been resolved. Overrides of onLocationChanged that skip
 * super lose both the cached fix and the pending move.
 */
package com.ixrozo.norvano.activity

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.PlayServicesCheck
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.getLocalizedString
import com.google.android.gms.maps.OnMapReadyCallback
import com.ixrozo.norvano.ViewEffectsUtils

abstract class LocationActivity : SpotlightActivity(), OnMapReadyCallback {

    companion object {
        private const val REQUEST_LOCATION = 1001
    }

    /**
     * Stays null until a subclass assigns it, and every map?. call below does nothing while it is
     * null.
     */
    protected var map: GoogleMap? = null

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // Only the first location of a batch is used; an empty batch is ignored.
            val loc = locationResult.locations.firstOrNull() ?: return
            onLocationChanged(loc)
        }
    }
    /**
     * Stays null when the Play Services check in onCreate fails, which turns settings checks and
     * update requests into no-ops.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * Set once the device settings satisfy the request, either directly or after the user accepts
     * the resolution dialog. It gates the restart in onResume and stops the settings check from
     * running again.
     */
    private var settingsResolved = false
    private var awaitingLocation = false
    private var lastLocation: Location? = null

    private fun animateMapToLocation(location: Location, zoom: Boolean = false) {
        val latLng = LatLng(location.latitude, location.longitude)
        // Zoom level 15 is applied only when asked, followed by a 250 ms animation. Clearing
        // awaitingLocation means one pending request moves the camera only once.
        val update = if (zoom) CameraUpdateFactory.newLatLngZoom(latLng, 15f)
        else CameraUpdateFactory.newLatLng(latLng)
        map?.animateCamera(update, 250, null)
        awaitingLocation = false
    }

    protected fun centerOnUserLocation(stronglyZoom: Boolean = false) {
        val ll = lastLocation
        // With no cached fix the zoom flag is not carried over, so the deferred move in
        // onLocationChanged animates without zooming.
        if (ll != null) {
            animateMapToLocation(ll, stronglyZoom)
        } else {
            awaitingLocation = true
            ensureLocationPermission()
        }
    }

    open fun onLocationChanged(location: Location) {
        lastLocation = location
        if (awaitingLocation) {
            animateMapToLocation(location)
        }
    }

    private fun requestLocationSettings() {
        val request = locationRequest ?: return
        val builder =
            LocationSettingsRequest.Builder()
                .addLocationRequest(request)

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        task.addOnSuccessListener {
            settingsResolved = true
            startLocationUpdates()
        }

        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) {
                try {
                    // Request code 1002 is matched in onActivityResult, which marks settings as
                    // resolved and starts updates when the user accepts.
                    exception.startResolutionForResult(this@LocationActivity, 1002)
                } catch (e: IntentSender.SendIntentException) {
                }
            }
        }
    }

    protected fun ensureLocationPermission(): Boolean {
        val hasPermission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED

        // Returns true as soon as permission is held, even though updates may still be waiting on
        // the settings check. False means the system dialog was requested, and its outcome arrives
        // in onRequestPermissionsResult.
        return if (hasPermission) {
            map?.isMyLocationEnabled = true
            if (!settingsResolved) {
                requestLocationSettings()
            }
            true
        } else {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCATION)
            false
        }
    }

    protected fun requestPermission(permissionType: String, requestCode: Int) {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(permissionType),
            requestCode
        )
    }

    protected fun startLocationUpdates() {
        locationRequest?.let {
            fusedLocationClient.requestLocationUpdates(it, locationCallback, null)
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1002 && resultCode == RESULT_OK) {
            settingsResolved = true
            startLocationUpdates()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        if (!PlayServicesCheck.checkPlayServices(this)) return

        locationRequest = LocationRequest.create()?.apply {
            // Asks for updates every 1000 ms, accepts them as often as every 500 ms when fixes
            // arrive sooner, and uses high-accuracy priority.
            setInterval(1000)
            setFastestInterval(500)
            setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops updates while the activity is paused; onResume restarts them only if settings were
        // resolved earlier.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_LOCATION) {
            // An empty result array, as when the request is interrupted, counts as denied.
            val granted =
                grantResults.isNotEmpty() &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED

            // Both the returned grant and a fresh permission check must agree before the map's
            // location layer is turned on and the settings check runs.
            val selfCheckOk =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED

            if (granted && selfCheckOk) {
                map?.isMyLocationEnabled = true
                requestLocationSettings()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                DialogHelper.confirmDenySheet(
                    context = this,
                    title = ViewEffectsUtils.getString(R.string.permission_rationale_title),
                    prompt = getLocalizedString(R.string.location_permission_rationale_message),
                    confirm = getLocalizedString(R.string.permission_retry_button),
                    deny = getLocalizedString(R.string.permission_continue_button),
                    confirmAction = {
                        requestPermission(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            REQUEST_LOCATION
                        )
                    },
                    denyAction = {}
                )
                    .show()
            } else {
                // With no rationale to show, the map's location layer is turned off.
                map?.isMyLocationEnabled = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (settingsResolved) startLocationUpdates()
    }

}
