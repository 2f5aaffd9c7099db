package com.ixrozo.norvano.activity

import app.model.site.Place2
import map.PlaceMarkerOptions

abstract class PlaceMarkers{

    companion object{

        /**
         * Returns null when the place has no location, so no marker is built for it.
         */
        fun toMarkerOptions(place: Place2): PlaceMarkerOptions? {
            return place.location?.let {

                PlaceMarkerOptions()
                    .position(it)
                    .title(place.title)
                    .icon(place.createMarkerIcon())
            }
        }
    }


}
