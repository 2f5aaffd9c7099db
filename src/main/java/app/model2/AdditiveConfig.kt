/*
 * Holds additive settings that reach the app either as a map of string values through fromMap or
 * through a Parcel. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them. Each nullable field is preceded by an int flag, 0 for null and 1 for present, so the
 * reader knows whether a value follows. fromMap turns "true" strings into booleans and parses
 * numbers leniently, and returns null when the map, amtUnit or additiveDetailsEndpoint is missing.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONException

class AdditiveConfig private constructor(
    val routingRequired: Boolean,
    val weightRateUnit: String?,
    val amtUnit: String,
    val additiveDetailsEndpoint: String,
    val volumeRateUnit: String?,
    val precision: Int?,
    val volumeRateFactor: Double?,
    val simpleLevelTrackingEnabled: Boolean,
): ParcelableItem {

    /**
     * Must mirror writeToParcel field by field, since reordering either side shifts every later
     * read. A null string read for amtUnit or additiveDetailsEndpoint becomes "" here.
     */
    private constructor(source: Parcel) : this(
        routingRequired = source.readBoolean(),
        weightRateUnit = if (source.readInt() == 0) null else source.readString(),
        amtUnit = source.readString() ?: "",
        additiveDetailsEndpoint = source.readString() ?: "",
        volumeRateUnit = if (source.readInt() == 0) null else source.readString(),
        precision = if (source.readInt() == 0) null else source.readInt(),
        volumeRateFactor = if (source.readInt() == 0) null else source.readDouble(),
        simpleLevelTrackingEnabled = source.readBoolean(),
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBoolean(routingRequired)
        if (weightRateUnit != null) {
            dest.writeInt(1)
            dest.writeString(weightRateUnit)
        } else {
            dest.writeInt(0)
        }
        dest.writeString(amtUnit)
        dest.writeString(additiveDetailsEndpoint)
        if (volumeRateUnit != null) {
            dest.writeInt(1)
            dest.writeString(volumeRateUnit)
        } else {
            dest.writeInt(0)
        }
        // Example: a precision of 3 writes the ints 1 and then 3, while a null precision writes
        // only 0, so the reader skips the value read.
        if (precision != null) {
            dest.writeInt(1)
            dest.writeInt(precision)
        } else {
            dest.writeInt(0)
        }
        if (volumeRateFactor != null) {
            dest.writeInt(1)
            dest.writeDouble(volumeRateFactor)
        } else {
            dest.writeInt(0)
        }
        dest.writeBoolean(simpleLevelTrackingEnabled)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AdditiveConfig> = object : Parcelable.Creator<AdditiveConfig> {
            override fun createFromParcel(source: Parcel): AdditiveConfig = AdditiveConfig(source)

            override fun newArray(size: Int): Array<AdditiveConfig?> = arrayOfNulls(size)
        }

        fun fromMap(data: Map<*, *>?): AdditiveConfig? {
            try {
                val jsonMap = data ?: return null
                val hasRouting = jsonMap["routingRequired"] as String?
                val isSimpleLevel = jsonMap["simpleLevelTrackingEnabled"] as String?

                return AdditiveConfig(
                    hasRouting == "true",
                    jsonMap["weightRateUnit"] as String?,
                    jsonMap["amtUnit"] as String? ?: return null,
                    jsonMap["additiveDetailsEndpoint"] as String? ?: return null,
                    jsonMap["volumeRateUnit"] as String?,
                    (jsonMap["precision"] as String?)?.toIntOrNull(),
                    (jsonMap["volumeRateFactor"] as String?)?.toDoubleOrNull(),
                    isSimpleLevel == "true",
                )
            } catch (err: JSONException) {
                return null
            }
        }
    }
}
