package com.ixrozo.norvano

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import java.util.Locale

/**
 * Distances on the map: between two points in metres, and from the user's position to a place as
 * the cards show it ("350 m", "1.2 km").
 */
object DistanceCalculator {

    fun distanceBetween(from: LatLng, to: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[0]
    }

    fun formatDistance(from: Location, to: LatLng): String {
        val metres = distanceBetween(LatLng(from.latitude, from.longitude), to)
        return if (metres < 1000f) String.format(Locale.getDefault(), "%d m", metres.toInt())
        else String.format(Locale.getDefault(), "%.1f km", metres / 1000f)
    }
}
