package app.data

import android.content.Context
import android.location.Address

/**
 * A screen that hears of its place under the add-assessment screen's name: each resolved fix
 * comes to onLocationChanged.
 */
interface LocationCallbacks : LocationHelper.LocationListener {
    fun onLocationChanged(latitude: Double, longitude: Double, address: Address?)

    override fun onLocationResolved(latitude: Double, longitude: Double, address: Address?) =
        onLocationChanged(latitude, longitude, address)

    override fun onLocationUnavailable() {}

    override fun onLocationUpdatesRequested() {}
}

/** A screen that is both a Context and a listener gets the listener's helper (updates and geocoding). */
fun <T> LocationHelper(host: T): LocationHelper where T : Context, T : LocationHelper.LocationListener =
    LocationHelper(host as LocationHelper.LocationListener)
