/*
 * Wraps a JSON object as a listing of booking summaries. The companion parser reads the "bookings"
 * array, parses each entry with BookingSummary.parse, skips entries that parse to null, and passes
 * the result to Listing.
 */
package app.model2

import org.json.JSONArray
import org.json.JSONObject

class BookingList(data: JSONObject): Listing<BookingSummary>(data, parseBookings(data)) {
    fun size2(): Int {
        return items.size
    }

    private val listText = data.opt("listText") as? String ?: ""

    companion object {
        private fun parseBookings(data: JSONObject): List<BookingSummary>? {
            // A missing or non-array "bookings" value yields null rather than an empty list.
            val bookingsJson = data.opt("bookings") as? JSONArray ?: return null
            val jsoArray = ArrayList<JSONObject>()
            for (i in 0 until bookingsJson.length()) {
                val jsObj = bookingsJson.getJSONObject(i)
                jsoArray.add(jsObj)
            }

            val bookingsArray = ArrayList<BookingSummary>()
            for (jso in jsoArray) {
                val booking = BookingSummary.parse(jso)
                if (booking != null) bookingsArray.add(booking)
            }

            return bookingsArray
        }
    }
}
