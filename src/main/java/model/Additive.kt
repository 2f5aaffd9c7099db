package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * An additive named in a bulk wine's additions summary.
 */
@Parcelize
data class Additive(val id: Int?, val name: String) : Parcelable {
    companion object {
        /** Null without a name. */
        fun fromJson(json: JSONObject): Additive? {
            val name = json.opt("name") as? String ?: return null
            return Additive(json.opt("id") as? Int, name)
        }
    }
}
