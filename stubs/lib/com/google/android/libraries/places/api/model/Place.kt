// Part of the Places stand-in (see ../../widget/AutocompleteSupportFragment.kt): a place that a
// search found.
package com.google.android.libraries.places.api.model

import com.google.android.gms.maps.model.LatLng

class Place internal constructor(
    val latLng: LatLng?,
    val address: String?,
    val addressComponents: AddressComponents?,
) {
    enum class Field { ID, ADDRESS, ADDRESS_COMPONENTS, LAT_LNG }
}
