/*
 * A data class of id, name, optional summary and type, marked Serializable and parcelable, and
 * built from JSON by fromJson. writeToParcel writes an int, a string, a nullable string and a
 * string. Creator reads them back in that same order.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import kotlinx.serialization.Serializable
import org.json.JSONException
import org.json.JSONObject

@Serializable
data class SummaryDetails(
    private val id: Int,
    val name: String,
    private val summary: String?,
    private val type: String,
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(summary)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun fromJson(obj: JSONObject?): SummaryDetails? {
            return try {
                if (obj == null) return null

                // A missing key makes the lookup throw, and a present but non-Int value, such as
                // the string "12", fails the cast. Either way fromJson returns null.
                val id: Int = obj["id"] as? Int ?: run {
                    Log.d("appLog", "No value for id")
                    throw JSONException("No value for id")
                }
                val name: String = obj["name"] as? String ?: run {
                        Log.d("appLog", "No value for name")
                        throw JSONException("No value for name")
                    }
                // summary is the only optional field: it is null when absent or when its value is
                // not a String.
                val summary: String? = obj.opt("summary") as? String
                val type: String = obj["type"] as? String ?: run {
                        Log.d("appLog", "No value for type")
                        throw JSONException("No value for type")
                    }

                SummaryDetails(
                    id,
                    name,
                    summary,
                    type
                )
            } catch (e: Exception) {
                // Every failure is swallowed here, so callers only see null and never the cause.
                null
            }
        }
        /**
         * Parcel unmarshalling finds the creator through this field, which delegates to the nested
         * Creator class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SummaryDetails> = Creator()
    }

    class Creator : Parcelable.Creator<SummaryDetails> {
        override fun createFromParcel(parcel: Parcel): SummaryDetails {
            return SummaryDetails(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<SummaryDetails?> {
            return arrayOfNulls(size)
        }
    }
}
