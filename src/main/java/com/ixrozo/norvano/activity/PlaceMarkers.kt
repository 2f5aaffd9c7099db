/*
 * Turns a Place2 into Google Maps MarkerOptions carrying its position, title and icon.
 */
package com.ixrozo.norvano.activity

import app.model.site.Place2
import com.google.android.gms.maps.model.MarkerOptions

abstract class PlaceMarkers{

    companion object{

        /**
         * Returns null for a place without a location, so the caller adds no marker for it.
         */
        fun toMarkerOptions(place: Place2): MarkerOptions? {
            return place.location?.let {

                MarkerOptions()
                    .position(it)
                    .title(place.titleText)
                    .icon(place.createMarkerIcon())
            }
        }
    }


}
