/*
 * Holds a crush load's id and name, parsed from JSON or restored from a Parcel. Both fields are
 * required, and the parcel layout is just the id int followed by the name string.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

data class ExtractionDetailsCrushLoad(

    private val id: Int,
    val name: String

): Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(target: Parcel, flags: Int) {
        target.writeInt(id)
        target.writeString(name)
    }

    companion object {

        @JvmField
        val CREATOR = ExtractionDetailsCrushLoadCreator()

        /**
         * Both keys must be present, non-null and of the right type. A missing key makes get
         * throw, and JSON null or a wrong type reaches the throw in run; either way the caught
         * JSONException turns into null. An id sent as 5.0 arrives as a Double and therefore
         * fails.
         */
        fun fromJson(data: JSONObject): ExtractionDetailsCrushLoad? {
            try {
                val id = data.get("id").let { if (it == JSONObject.NULL) null else it as? Int }
                    ?: run {
                        Log.d("norvanoLog", "No value for id")
                        throw JSONException("No value for id")
                    }
                val name = data.get("name").let { if (it == JSONObject.NULL) null else it as? String }
                    ?: run {
                        Log.d("norvanoLog", "No value for name")
                        throw JSONException("No value for name")
                    }

                return ExtractionDetailsCrushLoad(
                    id,
                    name
                )
            } catch (err: JSONException) {
                return null
            }
        }
    }

    class ExtractionDetailsCrushLoadCreator(): Parcelable.Creator<ExtractionDetailsCrushLoad> {
        /**
         * Arguments are evaluated left to right, so the id is read before the name, matching the
         * order in writeToParcel.
         */
        override fun createFromParcel(source: Parcel): ExtractionDetailsCrushLoad {
            val entity = ExtractionDetailsCrushLoad(
                source.readInt(),
                source.readString()!!
            )
            return entity
        }

        override fun newArray(size: Int): Array<ExtractionDetailsCrushLoad?> {
            return arrayOfNulls(size)
        }
    }

}
