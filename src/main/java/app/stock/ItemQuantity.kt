/*
 * Holds four stock quantity figures for one item and converts them to and from an Android Parcel
 * and a JSONObject. The Parcel write and the ParcelCreator read both use the order onHand,
 * committed, ordered, available, so the two must change together.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class ItemQuantity(
    val onHand: Double,
    val committed: Double,
    val ordered: Double,
    val available: Double
) : Parcelable {

    /**
     * All four fields are doubles, so a reordering here that ParcelCreator does not mirror would
     * swap values silently instead of failing.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeDouble(onHand)
        out.writeDouble(committed)
        out.writeDouble(ordered)
        out.writeDouble(available)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ItemQuantity> = ParcelCreator()

        // Missing, JSON null or non-numeric values fall back to 0.0; any failure yields null.
        fun fromJson(obj: JSONObject?): ItemQuantity? {
            if (obj == null) {
                return null
            }
            return try {
                // For example, {"onHand": 5} gives 5.0, but {"onHand": "5"} gives 0.0, because a
                // JSON string is not a Number.
                val onHand = (obj.opt("onHand")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble() ?: 0.0
                val committed = (obj.opt("committed")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble() ?: 0.0
                val ordered = (obj.opt("ordered")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble() ?: 0.0
                val available = (obj.opt("available")?.takeIf { it != JSONObject.NULL } as? Number)?.toDouble() ?: 0.0
                ItemQuantity(onHand, committed, ordered, available)
            } catch (e: Exception) {
                null
            }
        }
    }

    class ParcelCreator : Parcelable.Creator<ItemQuantity> {
        override fun createFromParcel(parcel: Parcel): ItemQuantity {
            // Kotlin evaluates arguments left to right, so the four reads land in the order
            // writeToParcel wrote them.
            return ItemQuantity(parcel.readDouble(), parcel.readDouble(), parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<ItemQuantity?> {
            return arrayOfNulls(size)
        }
    }

}
