/*
 * Wraps Booking.fromJson as a (JSONObject) -> Booking? function for use as a mapper.
 */
package com.ixrozo.norvano

import app.model2.Booking
import org.json.JSONObject

internal object JsonMapperT : (JSONObject) -> Booking? {
    override fun invoke(it: JSONObject): Booking? = Booking.fromJson(it)
}
