package com.ixrozo.norvano

import app.model2.Booking
import org.json.JSONObject

/**
 * @see [app.model2.Booking.Companion.parse]
 */
private class BookingParser : (JSONObject)-> Booking? { override fun invoke(obj: JSONObject): Booking? = Booking.fromJson(obj) }
