/*
 * Holds a list of extraction-details bookings and an optional crush load, built from JSON or
 * rebuilt from a Parcel. fromJson requires a bookings array and returns null without one. Entries
 * that are not objects, or that fail to parse, are skipped. The parcel layout is a booking count,
 * each booking, then a 0/1 flag before the crush load. The Creator must read back in exactly that
 * order.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PlannedExtractionDetails(val bookings: List<ExtractionDetailsBooking>, val crushLoad: ExtractionDetailsCrushLoad?) : Parcelable {
    companion object {
        fun fromJson(data: JSONObject): PlannedExtractionDetails? {
            try {
                // data.get throws JSONException when the key is absent, and a non-array value
                // reaches the throw. Both cases end in the null return below.
                val bookingsArray: JSONArray = data.get("bookings") as? JSONArray
                    ?: throw JSONException("No value for ${"bookings"}".also { Log.d("norvanoLog", it) })

                val bookings: MutableList<ExtractionDetailsBooking> = mutableListOf()

                for (i in 0 until bookingsArray.length()) {
                    val booking: JSONObject? = bookingsArray.optJSONObject(i)

                    if (booking != null) {
                        val bookingVal: ExtractionDetailsBooking? = ExtractionDetailsBooking.fromJson(booking)

                        if (bookingVal != null) {
                            bookings.add(bookingVal)
                        }
                    }
                }

                // An absent key, JSON null or a non-object value all leave crushLoad null rather
                // than failing the whole parse.
                val crushLoadObj: JSONObject? = data.opt("crushLoad").let { if (it != null && it != JSONObject.NULL) it as? JSONObject else null }
                val crushLoad = crushLoadObj?.let { ExtractionDetailsCrushLoad.fromJson(it) }

                return PlannedExtractionDetails(bookings, crushLoad)
            } catch (e: JSONException) {
                return null
            }
        }

        @JvmField
        val CREATOR = PlannedExtractionDetailsCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlannedExtractionDetails) return false

        if (bookings != other.bookings) return false
        if (crushLoad != other.crushLoad) return false

        return true
    }

    override fun hashCode(): Int {
        var result = bookings.hashCode()
        result = 31 * result + (crushLoad?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PlannedExtractionDetails(bookings=$bookings, crushLoad=$crushLoad)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(bookings.size)
        bookings.forEach { it.writeToParcel(out, flags) }

        // The flag tells the reader whether a crush load follows; when there is none, only the 0
        // is written.
        if (crushLoad == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            crushLoad.writeToParcel(out, flags)
        }
    }

    class PlannedExtractionDetailsCreator : Parcelable.Creator<PlannedExtractionDetails> {
        override fun createFromParcel(`in`: Parcel): PlannedExtractionDetails {
            val bookingsSize = `in`.readInt()
            // Bookings are read back to back straight from the parcel through their CREATOR, so
            // the count read above must match exactly.
            val bookings = MutableList(bookingsSize) { ExtractionDetailsBooking.CREATOR.createFromParcel(`in`) }
            val crushLoad = if (`in`.readInt() == 0) null else ExtractionDetailsCrushLoad.CREATOR.createFromParcel(`in`)
            return PlannedExtractionDetails(bookings, crushLoad)
        }

        override fun newArray(size: Int): Array<PlannedExtractionDetails?> {
            return arrayOfNulls(size)
        }
    }
}
