package com.ixrozo.norvano

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.ibm.icu.text.MeasureFormat
import com.ibm.icu.util.Measure
import com.ibm.icu.util.MeasureUnit
import kotlin.math.roundToInt

/**
 * Distances on the map: metres between two points, and the distance text of a place's card.
 */
object DistanceUtils {

    fun distance(from: LatLng, to: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[0]
    }

    /**
     * Metres below a kilometre, otherwise kilometres to one decimal, in the session's locale; null
     * when no distance can be worked out.
     */
    fun formatDistance(from: Location, to: LatLng): String? {
        val metres = distance(LatLng(from.latitude, from.longitude), to)
        if (metres.isNaN() || metres.isInfinite()) return null
        val measure = if (metres < 1000f) Measure(metres.roundToInt(), MeasureUnit.METER)
        else Measure((metres / 100f).roundToInt() / 10.0, MeasureUnit.KILOMETER)
        return MeasureFormat.getInstance(SessionManager.locale, MeasureFormat.FormatWidth.SHORT).format(measure)
    }
}
