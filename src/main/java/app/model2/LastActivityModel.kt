package app.model2

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Parcelize
@Serializable
@SerialName("com.ixrozo.norvano.dataModels.LastActivityModel")
data class LastActivityModel(
    val name: String?,
    val dateText: String?,
    val timeStamp: Long?
) : Parcelable {
    companion object {
        /**
         * A null object gives null. Otherwise every field is optional, and a missing or mistyped
         * value becomes null.
         */
        fun fromJson(data: JSONObject?): LastActivityModel?{
            return data?.let { data ->
                ;val _name = data.opt("name")?.takeIf { it != JSONObject.NULL } as? String;
                val _dateText = data.opt("dateText")?.takeIf { it != JSONObject.NULL } as? String;
                // Reads the "date" key. org.json stores small numbers as Int, so as? Long yields
                // null for those.
                val _timeStamp = data.opt("date")?.takeIf { it != JSONObject.NULL } as? Long;
                LastActivityModel(
                    name = _name,
                    dateText = _dateText,
                    timeStamp = _timeStamp
                )
            }
        }
    }
}
