/*
 * Holds a list of Area entries and moves it between JSON and Android Parcels. fromJson builds the
 * list from an "areas" array. writeToParcel and AreasCreator carry it across a Parcel as a count
 * followed by each Area, so both sides must keep that order.
 */
package app.stock2

import kotlinx.parcelize.parcelableCreator
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject

data class Areas(
    val areas: List<Area>
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Areas> = AreasCreator()

        fun fromJson(json: JSONObject?): Areas? {
            //  { "areas": [ ... ] }
            json ?: return null
            return try {
                val areasValue = json.opt("areas")
                // A missing key, JSON null or a non-array value all give a null array, which ends
                // as an empty list rather than a failure.
                val areasArray = if (areasValue != null && areasValue != JSONObject.NULL) areasValue as? JSONArray else null
                // entries that are not objects or cannot be parsed are skipped
                val areas = areasArray?.let { array ->
                    (0 until array.length()).mapNotNull { index ->
                        array.optJSONObject(index)?.let { Area.fromJson(it) }
                    }
                } ?: listOf()
                Areas(areas)
            } catch (e: Exception) {
                // Any exception becomes a null result, so callers cannot tell a thrown error from
                // null input.
                null
            }
        }
    }

    class AreasCreator : Parcelable.Creator<Areas> {
        override fun createFromParcel(parcel: Parcel): Areas {
            // Reads the count first, then that many Area objects in the order writeToParcel wrote
            // them.
            val areas = List(parcel.readInt()) { parcelableCreator<Area>().createFromParcel(parcel) }
            return Areas(areas)
        }

        override fun newArray(size: Int): Array<Areas?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(areas.size)
        areas.forEach {
            it.writeToParcel(dest, flags)
        }
    }
}
