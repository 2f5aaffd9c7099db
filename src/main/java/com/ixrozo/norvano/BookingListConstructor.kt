package com.ixrozo.norvano

import app.model2.BookingList
import org.json.JSONObject

/**
 * @see [app.model2.BookingList]
 */
private class BookingListConstructor : (JSONObject)-> BookingList { override fun invoke(obj: JSONObject): BookingList = BookingList(obj) }
