/*
 * Models one booking that is built from a JSON object by fromJson, passed between Android
 * components as a Parcelable, and turned back into a map of values by toMap. The parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, using the
 * companion's flag-prefixed helpers for nullable values. BookingStatus maps status text to a
 * colour and a localized name.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * exceptionList is never filled from JSON, so a booking from fromJson starts with an empty set,
 * which is then carried through the parcel and toMap.
 */
class Booking private constructor(
    val bookingId: Int?,
    val blockId: Int?,
    private val year: Int?,
    val canEdit: Boolean,
    val canReceive: Boolean,
    val bookingNumber: String,
    val blockName: String,
    val bookingDetails: List<ProductFieldPair>,
    val fields: List<FieldModel>,
    val startReceiveEndpoint: String?,
    val exceptionList: MutableSet<String> = mutableSetOf()): ParcelableItem {

    enum class BookingStatus(val label: String) {
        Scheduled("Scheduled"),
        Underway("Underway"),
        Confirmed("Confirmed"),
        Completed("Completed"),
        Other("")
        ;
        /**
         * Resolved on each access, so the colour follows the current resources; Other falls to
         * status_other.
         */
        val color: Int get() = ContextCompat.getColor(App.compositionRoot, when(this) {
            Scheduled -> R.color.status_scheduled
            Underway -> R.color.status_underway
            Confirmed -> R.color.status_confirmed
            Completed -> R.color.status_completed
            else -> R.color.status_other
        })

        companion object StatusLookup {
            // Matches the label case-insensitively, so "underway" gives Underway; any unknown
            // text, and the empty string through Other's own empty label, gives Other.
            fun fromText(text: String): BookingStatus
                = entries.find {
                    it.label.equals(text, ignoreCase = true)
                } ?: Other
        }

        fun displayName(): String = when (this) {
            Scheduled -> ResourceUtils.getString(R.string.booking_status_scheduled)
            Underway -> ResourceUtils.getString(R.string.booking_status_underway)
            Confirmed -> ResourceUtils.getString(R.string.booking_status_confirmed)
            Completed -> ResourceUtils.getString(R.string.booking_status_completed)
            Other -> ""
        }
    }

    /**
     * Must read in the same order and with the same helpers as writeToParcel; a null string reads
     * back as empty text.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readNullableInt(),
        parcel.readNullableInt(),
        parcel.readNullableInt(),
        parcel.readBoolean(),
        parcel.readBoolean(),
        parcel.readString().orEmpty(),
        parcel.readString().orEmpty(),
        parcel.readList(ProductFieldPair::class.java),
        parcel.readList(FieldModel::class.java),
        parcel.readNullableString(),
        parcel.readList(String::class.java).toMutableSet()
    )

    /**
     * Holds only the ids, year, fields and exceptionList; the flags, names, details and endpoint
     * are left out, and a null id stays as a null value.
     */
    fun toMap(): Map<String, Any?> {
        val values = mutableMapOf<String, Any?>()
        values["bookingId"] = bookingId
        values["blockId"] = blockId
        values["year"] = year
        // Fields whose own toMap gives null are dropped rather than written as null entries.
        val fieldList = fields.mapNotNull { field -> field.toMap()?.let { JSONObject(it) } }
        values["fields"] = JSONArray(fieldList)
        values["exceptionList"] = JSONArray(exceptionList)

        return values
    }

    override fun toString(): String {
        // A missing bookingId prints as -1.
        return "id: ${bookingId ?: -1}, bookingNumber: $bookingNumber, fields: $fields"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeNullableInt(bookingId)
        dest.writeNullableInt(blockId)
        dest.writeNullableInt(year)
        dest.writeBoolean(canEdit)
        dest.writeBoolean(canReceive)
        dest.writeString(bookingNumber)
        dest.writeString(blockName)
        dest.writeList(bookingDetails)
        dest.writeList(fields)
        dest.writeNullableString(startReceiveEndpoint)
        dest.writeList(exceptionList.toList())
    }

    companion object CREATOR : Parcelable.Creator<Booking> {

        /**
         * Each nullable int is a flag int followed by the value: 42 is written as 1, 42 and null
         * as a single 0, so the reader reads a value only after a non-zero flag.
         */
        fun Parcel.readNullableInt(): Int? = if (readInt() != 0) readInt() else null
        fun Parcel.writeNullableInt(value: Int?) {
            if (value != null) {
                writeInt(1); writeInt(value)
            } else writeInt(0)
        }

        fun Parcel.readNullableString(): String? = if (readInt() != 0) readString() else null
        fun Parcel.writeNullableString(value: String?) {
            if (value != null) {
                writeInt(1); writeString(value)
            } else writeInt(0)
        }

        /**
         * Reads into an untyped list with the class's loader and casts it without checking element
         * types.
         */
        @Suppress("UNCHECKED_CAST")
        private fun <T> Parcel.readList(clazz: Class<T>): List<T> {
            val list = mutableListOf<Any?>()
            readList(list, clazz.classLoader)
            return list as List<T>
        }

        override fun createFromParcel(parcel: Parcel): Booking = Booking(parcel)

        override fun newArray(size: Int): Array<Booking?> = arrayOfNulls(size)

        /**
         * Any JSONException, whether from get on a missing key or thrown by a check below, makes
         * this return null instead of a partial booking.
         */
        fun fromJson(data: JSONObject): Booking? = try {
            // opt gives null for a missing key, and as? gives null for a value that is not an Int,
            // such as the string "5".
            val bookingId = data.opt("id") as? Int
            val blockId = data.opt("blockId") as? Int
            val year = data.opt("year") as? Int
            // get throws when the key is missing; a present value that is not a Boolean is turned
            // into a JSONException too.
            val canEdit = data.get("canEdit") as? Boolean
                ?: run {
                    Log.d("appLog", "No value for canEdit")
                    throw JSONException("No value for canEdit")
                }
            val canReceive = data.get("canReceive") as? Boolean
                ?: run {
                    Log.d("appLog", "No value for canReceive")
                    throw JSONException("No value for canReceive")
                }
            // Unlike blockName, a missing or non-string bookingNumber falls back to empty text.
            val bookingNumber = data.opt("bookingNumber") as? String ?: ""
            val blockName = data.get("blockName") as? String
                ?: run {
                    Log.d("appLog", "No value for blockName")
                    throw JSONException("No value for blockName")
                }

            val details = (data.get("bookingDetails") as? JSONArray)
                ?: run {
                    Log.d("appLog", "No value for bookingDetails")
                    throw JSONException("No value for bookingDetails")
                }
            // Elements that are not objects, or that ProductFieldPair.fromJson rejects with null,
            // are skipped, so the list may be shorter than the array.
            val bookingDetails = mutableListOf<ProductFieldPair>()
            (0 until details.length()).forEach { i ->
                details.optJSONObject(i)?.let { entry ->
                    val productFieldPair = ProductFieldPair.fromJson(entry)
                    if (productFieldPair != null) bookingDetails += productFieldPair
                }
            }

            val fieldsArray = (data.get("fields") as? JSONArray)
                ?: run {
                    Log.d("appLog", "No value for fields")
                    throw JSONException("No value for fields")
                }
            val fields = mutableListOf<FieldModel>()
            (0 until fieldsArray.length()).forEach { j ->
                fieldsArray.optJSONObject(j)?.let { entry ->
                    fields += FieldModel(entry)
                }
            }

            val startReceiveEndpoint = data.opt("startReceiveEndpoint") as? String

            Booking(
                bookingId,
                blockId,
                year,
                canEdit,
                canReceive,
                bookingNumber,
                blockName,
                bookingDetails,
                fields,
                startReceiveEndpoint,
            )
        } catch (e: JSONException) { null }
    }
}
