// Part of the Places stand-in (see ../../widget/AutocompleteSupportFragment.kt): the area that a
// search prefers.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLngBounds

class RectangularBounds private constructor(val bounds: LatLngBounds) {
    companion object {
        @JvmStatic
        fun newInstance(bounds: LatLngBounds): RectangularBounds = RectangularBounds(bounds)
    }
}
