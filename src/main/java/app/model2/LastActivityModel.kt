/*
 * Holds a name, a display date text and a timestamp. It can be parcelled, and it is serialized
 * under a fixed serial name. fromJson returns null for a null object and leaves each field null
 * when its key is missing, JSON null or of another type.
 */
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
         * A "date" stored as a Double, such as 1.7E12, is neither Long nor Int, so timeStamp
         * becomes null.
         */
        fun fromJson(data: JSONObject?): LastActivityModel?{
            return data?.let { data ->
                ;val _name = data.opt("name")?.takeIf { it != JSONObject.NULL } as? String;
                val _dateText = data.opt("dateText")?.takeIf { it != JSONObject.NULL } as? String;
                // Reads the "date" key. org.json stores small numbers as Int, so those are
                // widened to Long.
                val _timeStamp = data.opt("date")?.takeIf { it != JSONObject.NULL }.let { (it as? Long) ?: (it as? Int)?.toLong() };
                LastActivityModel(
                    name = _name,
                    dateText = _dateText,
                    timeStamp = _timeStamp
                )
            }
        }
    }
}
