/*
 * Pairs a FormGroup with an optional variant string and converts it to and from a Parcel and a
 * JSONObject. The group goes into a parcel as its name and is rebuilt with valueOf. fromJson
 * returns null on null or malformed input.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import app.model2.ExtractionDetailsProcess2.FormGroup
import org.json.JSONException
import org.json.JSONObject

data class Form(
    val group: FormGroup,
    val variant: String?
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, index: Int) {
        // The name written here must match a constant exactly, since valueOf in createFromParcel
        // throws otherwise.
        out.writeString(group.name)
        out.writeString(variant)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Form> {
            override fun createFromParcel(parcel: Parcel): Form {
                return Form(
                    group = FormGroup.valueOf(parcel.readString()!!),
                    variant = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Form?> =
                arrayOfNulls(size)
        }

        fun fromJson(json: JSONObject?): Form? {
            if (json == null) {
                return null
            }
            return try {
                // group is required: a missing key makes get throw, and JSON null or a non-string
                // value throws explicitly; the catch below turns both into null.
                val groupValue = json.get("group")
                val groupString = if (groupValue == JSONObject.NULL) {
                    null
                } else {
                    groupValue as? String
                }
                val group = if (groupString != null) {
                    FormGroup.fromString(groupString)
                } else {
                    Log.d("appLog", "No value for group")
                    throw JSONException("No value for group")
                }
                val variantValue = json.opt("variant")
                // variant is optional, so a missing key, JSON null or a non-string value all give
                // a null variant.
                val variant = if (variantValue == null || variantValue == JSONObject.NULL) {
                    null
                } else {
                    variantValue as? String
                }
                Form(
                    group = group,
                    variant = variant
                )
            } catch (e: Exception) {
                null
            }
        }
    }
}
