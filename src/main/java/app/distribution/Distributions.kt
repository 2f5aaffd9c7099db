/*
 * Groups a required endpoint, a building field and a list of Distribution entries into one
 * Parcelable bundle. parse builds it from server JSON, and writeToParcel with the Parcel
 * constructor carry it between Android components. The building field never comes from JSON; parse
 * always creates it fresh as a live-search field, and it is only parcelled afterwards.
 */
package app.distribution

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.FieldModel
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.LiveSearchFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlinx.parcelize.parcelableCreator

data class Distributions(
    val endpoint: String,
    val building: FieldModel,
    val distributionList: List<Distribution>
) : Parcelable {
    /**
     * Mirrors writeToParcel: endpoint, then building, then a count followed by that many
     * Distribution entries. The entries are written without a class name, so they must be read
     * back through Distribution's creator directly.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readParcelable(Distributions::class.java.classLoader)!!,
        List(parcel.readInt()) { parcelableCreator<Distribution>().createFromParcel(parcel) }
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(endpoint)
        parcel.writeParcelable(building, flags)
        // Writes the size first so the reader knows how many entries follow; List(size) in the
        // constructor relies on this count.
        parcel.writeInt(distributionList.size)
        for (distribution in distributionList) {
            distribution.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Distributions> {
            override fun createFromParcel(parcel: Parcel): Distributions {
                return Distributions(parcel)
            }

            override fun newArray(size: Int): Array<Distributions?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns null for a null object and for any exception, so one bad element makes the whole
         * result null.
         */
        fun parse(obj: JSONObject?): Distributions? {
            if (obj == null) return null
            return try {
                // A missing, null or non-array "distributions" value gives an empty list rather
                // than a failure.
                val distributionsJson = obj.opt("distributions")?.takeIf { it != JSONObject.NULL } as? JSONArray
                val distributionList = distributionsJson?.let { array ->
                    (0 until array.length()).map { array.getJSONObject(it) }.mapNotNull {
                        Distribution.fromJson(it)
                    }
                } ?: emptyList()
                // Endpoint is required; a missing key makes get throw, and a null or non-string
                // value throws explicitly.
                val endpoint = obj.get("endpoint").takeIf { it != JSONObject.NULL } as? String
                    ?: run {
                        Log.d("norvanoLog", "No value for endpoint")
                        throw JSONException("No value for endpoint")
                    }
                // Builds the building field from a resource string label and the WineryBuilding
                // live-search type value.
                val building = FieldModel.createLiveSearch(
                    ResourceUtils.getString(R.string.building_string),
                    LiveSearchFragment.LiveSearchType.WineryBuilding.value,
                    false, false
                )
                Distributions(endpoint, building, distributionList)
            } catch (ex: Exception) {
                null
            }
        }
    }
}
