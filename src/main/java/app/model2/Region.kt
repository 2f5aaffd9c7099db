/*
 * A Parcelable pair of locale and region identifiers with value equality and hashing over both
 * fields. fromJson returns null rather than throwing on bad input. The parcel layout is the two
 * strings in declaration order, and RegionCreator reads them back in that order.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class Region(
        val localeIdentifier: String,
        private val regionIdentifier: String
): Parcelable {

    companion object RegionCompanion {
        @JvmField
        val CREATOR: Parcelable.Creator<Region> = RegionCreator()

        /**
         * A null object, a missing key (which makes get throw) or a non-string value all yield
         * null, because every Exception is caught.
         */
        fun fromJson(json: JSONObject?): Region? =
                json?.run {
                    try {
                        Region(
                            get("localeIdentifier") as? String ?: run {
                                Log.d("norvanoLog", "No value for localeIdentifier")
                                throw JSONException("No value for localeIdentifier")
                            },
                            get("regionIdentifier") as? String ?: run {
                                Log.d("norvanoLog", "No value for regionIdentifier")
                                throw JSONException("No value for regionIdentifier")
                            }
                        )
                    } catch (e: Exception) {
                        null
                    }
                }
    }

    /**
     * Reads localeIdentifier then regionIdentifier, matching writeToParcel. A null string in the
     * parcel makes the !! assertions throw.
     */
    class RegionCreator : Parcelable.Creator<Region> {
        override fun createFromParcel(parcel: Parcel): Region =
                Region(parcel.readString()!!, parcel.readString()!!)

        override fun newArray(size: Int): Array<Region?> =
                arrayOfNulls(size)

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Region) return false

        if (localeIdentifier != other.localeIdentifier) return false
        if (regionIdentifier != other.regionIdentifier) return false

        return true
    }

    override fun hashCode(): Int {
        var result = localeIdentifier.hashCode()
        result = 31 * result + regionIdentifier.hashCode()
        return result
    }

    override fun toString(): String {
        return "Region(localeIdentifier=$localeIdentifier, regionIdentifier=$regionIdentifier)"
    }


    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(localeIdentifier)
        out.writeString(regionIdentifier)
    }

}
