/*
 * Gives IMapEditListener implementers a default validatePlace that calls back exactly once. It
 * passes a ServerError with the invalid-coordinates text when the location or either coordinate is
 * null, and null otherwise.
 */
package com.ixrozo.norvano.fragments

import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.IBaseFragmentListener
import app.model.site.Place2

interface IMapEditListener : IBaseFragmentListener {
    fun validatePlace(place: Place2, callback: (AppError?) -> Unit) {

        val lat = place.location?.latitude
        val lng = place.location?.longitude

        if (lat == null || lng == null)
            callback(AppError.ServerError(ResourceUtils.getString(R.string.invalid_coordinates)))
        else callback(null)
    }
}
