/*
 * Base for map screens: it holds a nullable GoogleMap and the latest device fix, and moves the
 * camera to that fix when asked. A centering request with no fix yet sets a pending flag and runs
 * the permission check. With permission held, the device location settings are checked. Success,
 * either directly or after the user resolves the settings prompt and returns RESULT_OK, starts
 * high-accuracy updates. Each update stores the fix and, if centering is still pending, animates
 * the camera to it. Updates stop in onPause and restart in onResume once the settings have been
 * resolved.
 */
package com.ixrozo.norvano.fragments

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import theme.ColorResolver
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
import com.ixrozo.norvano.MapOverlayButtons
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.BaseFragment
import app.permission.LocationPermission
import app.ui.createColorDrawable
import com.google.android.gms.maps.OnMapReadyCallback

/**
 * Subclasses supply the binding inflater and isFollowingUser, and must assign mapButtons before
 * onBindingCreated runs, because the lateinit read there throws otherwise.
 */
abstract class BaseMapFragment<T : ViewBinding>(inflateMethod: (LayoutInflater, ViewGroup?, Boolean) -> T) : BaseFragment<T>(inflateMethod), OnMapReadyCallback {

    /**
     * Every use goes through ?., so calls made before a subclass sets the map do nothing.
     */
    protected var map: GoogleMap? = null
    protected lateinit var mapButtons: MapOverlayButtons
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Stays null until onBindingCreated, and both createLocationRequest and requestLocationUpdates
     * return early while it is null.
     */
    private var locationRequest: LocationRequest? = null
    /**
     * The latest fix from the location callback, which lets centerOnUserLocation move the camera
     * at once instead of waiting.
     */
    private var lastLocation: Location? = null

    override val navIconRes: Int? = R.drawable.airplane_back_arrow_up_padding_8
    override fun shouldShowOptionsMenu() = true
    override fun updateActionBar(
        menu: Menu?,
        menuInflater: MenuInflater?
    ) {
        super.updateActionBar(menu, menuInflater)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setBackgroundDrawable(ColorResolver.colorDrawable(R.color.norvano_teal))
    }
    /**
     * With no parent activity nothing is set up: no button handler, no client and no request.
     */
    override fun onBindingCreated(binding: T) {
        val activity = parentActivity ?: return
        mapButtons.onUserLocationButtonPressed = { centerOnUserLocation(true) }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        // Asks for a fix every 1000 ms, accepts fixes as often as every 500 ms, and uses high
        // accuracy.
        locationRequest = LocationRequest.create()?.apply {
            interval = 1000
            fastestInterval = 500
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    /**
     * Set when centering is asked for before any fix exists, and cleared after an animation call,
     * so the first fix to arrive completes the request.
     */
    private var centerPending = false
    /**
     * With a stored fix the camera moves at once. Otherwise the permission and settings chain is
     * started so that updates begin, and onLocationChanged finishes the centering.
     */
    protected fun centerOnUserLocation(allowPermissionRequest: Boolean, allowZoom: Boolean = false) {
        val location = lastLocation
        if (location != null) {
            animateMapToLocation(location, allowZoom)
        } else {
            centerPending = true
            checkLocationPermission(allowPermissionRequest)
        }
    }

    /**
     * The edit page's form, when it opens with no position of its own: the camera goes to the user's
     * fix (zoomed in, as the page starts its track afresh), asking for permission only if it may.
     */
    protected fun centerOnLastLocation(conditionallyShowDialog: Boolean, isClearingTrack: Boolean) =
        centerOnUserLocation(conditionallyShowDialog, isClearingTrack)

    /**
     * Returns whether location permission is held, and may prompt only when allowPermissionRequest
     * is true. The settings check is skipped once settingsResolved is true, because updates are
     * then already managed by onResume.
     */
    protected fun checkLocationPermission(allowPermissionRequest: Boolean): Boolean {
        val hasPermission = LocationPermission.checkLocationPermissionFromFragment(this, allowPermissionRequest)
        if (hasPermission) {
            map?.setMyLocationEnabled(true)
            if (!settingsResolved) {
                createLocationRequest()
            }
        }
        return hasPermission
    }

    /**
     * Overrides that skip super leave lastLocation unset and any pending centering unserved.
     */
    protected open fun onLocationChanged(location: Location) {
        lastLocation = location
        if (centerPending) {
            // A pending centering passes allowZoom false, so it zooms to 15 only when
            // isFollowingUser is true and otherwise just pans.
            animateMapToLocation(location, false)
        }
    }

    /**
     * Chooses between a plain pan and a zoom to 15 when the caller did not allow zoom.
     */
    protected abstract fun isFollowingUser(): Boolean

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the first fix in a batch is used, and an empty batch is ignored.
            val location = result.locations.firstOrNull() ?: return
            onLocationChanged(location)
        }
    }

    /**
     * Checks the device location settings against the request before any updates are asked for.
     */
    private fun createLocationRequest() {
        val lr = locationRequest ?: return
        val context = context ?: return
        val builder = LocationSettingsRequest.Builder().addLocationRequest(
            lr
        )
        val task = LocationServices.getSettingsClient(context)
            .checkLocationSettings(builder.build())
        task
            .addOnSuccessListener {
                settingsResolved = true
                requestLocationUpdates()
            }
            .addOnFailureListener { e -> handleSettingsException(e) }
    }

    /**
     * Only resolvable failures show the system prompt. Other failures, and a prompt that cannot be
     * sent, leave updates off until the next permission check tries again.
     */
    private fun handleSettingsException(exception: Exception) {
        if (exception is ResolvableApiException) {
            try {
                // The user's answer comes back to onActivityResult under RC_SETTINGS.
                startIntentSenderForResult(exception.resolution.intentSender, RC_SETTINGS, null, 0, 0, 0, null)
            } catch (ignored: IntentSender.SendIntentException) {
            }
        }
    }

    /**
     * True once the settings check passed or the user accepted the prompt. It gates the restart in
     * onResume and the repeat check in checkLocationPermission.
     */
    private var settingsResolved = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result other than RESULT_OK, such as a cancel, leaves settingsResolved false, so
            // the next permission check asks again.
            RC_SETTINGS -> when (resultCode) {
                Activity.RESULT_OK -> {
                    settingsResolved = true
                    requestLocationUpdates()
                }
            }
        }
    }

    protected fun requestLocationUpdates() {
        val lr = locationRequest ?: return
        fusedLocationClient.requestLocationUpdates(
            lr,
            locationCallback,
            null
        )
    }

    override fun onPause() {
        super.onPause()
        // Updates stop while the fragment is paused, and onResume restarts them.
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val locationPermission = LocationPermission
        // Only results for the location permission request are handled here.
        if (locationPermission.matchesRequestCode(requestCode)) {
            val hasPermission = locationPermission.onFragmentPermissionsResult(this, requestCode, permissions, grantResults, ResourceUtils.getString(R.string.location_permission_rationale))
            if (hasPermission) {
                map?.setMyLocationEnabled(true)
                // After a grant the settings are checked again even if they were resolved before.
                createLocationRequest()
            } else {
                map?.setMyLocationEnabled(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (settingsResolved) {
            requestLocationUpdates()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setBackgroundDrawable(createColorDrawable(R.color.norvano_teal))
    }

    /**
     * If allowZoom is true, the camera centers at zoom 15. If it is false and the user is not
     * followed, it pans and keeps the current zoom. If it is false and the user is followed, it
     * centers at zoom 15. The move is animated over 250 ms.
     */
    private fun animateMapToLocation(location: Location, allowZoom: Boolean) {
        try {
            val update = if (allowZoom) {
                CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 15F)
            } else if (!isFollowingUser()) {
                CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude))
            } else {
                CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 15F)
            }
            map?.animateCamera(update, 250, null)
            centerPending = false
        } catch (e: NullPointerException) {
            // The camera could not be moved; the error dialog is shown only once
            val activity = parentActivity
            // errorShown belongs to this fragment instance, so each new instance may show the
            // dialog once.
            if (activity != null && !errorShown) {
                errorShown = true
                val dialog = DialogHelper.showDialog(activity, ResourceUtils.getString(R.string.map_error), ResourceUtils.getString(R.string.map_error_description))
                dialog.show()
            }
        }
    }

    private var errorShown = false

    companion object {

        /**
         * Request code that lets onActivityResult pick out the settings prompt's answer.
         */
        private const val RC_SETTINGS = 992
    }
}
