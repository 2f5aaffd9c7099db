/*
 * Holds a stock type's id, name, code and Form, built either from JSON by parse or from a Parcel
 * by CREATOR. Parse rejects the whole object when any field is absent or has the wrong type, and
 * returns null instead of throwing. Parceling writes the three scalars first and then hands off to
 * Form, so reading must follow the same order.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

data class StockType (
    private val id: Int,
    private val name: String,
    private val code: String,
    val form: Form
) : Parcelable {

    companion object {

        fun parse(json: JSONObject?): StockType? {
            if (json == null) { return null }
            return try {
                // A missing key makes get throw. A value of another type, such as a Long id, fails
                // the cast, so the block logs and throws. The catch below turns either case into
                // null.
                val id: Int = json.get("id") as? Int ?: run {
                    Log.d("appLog", "No value for ${"id"}")
                    throw JSONException("No value for ${"id"}")
                }
                val name: String = json.get("name") as? String ?: run {
                    Log.d("appLog", "No value for ${"name"}")
                    throw JSONException("No value for ${"name"}")
                }
                val code: String = json.get("code") as? String ?: run {
                    Log.d("appLog", "No value for ${"code"}")
                    throw JSONException("No value for ${"code"}")
                }
                val form = json.get("form") as? JSONObject ?: run {
                    Log.d("appLog", "No value for ${"form"}")
                    throw JSONException("No value for ${"form"}")
                }
                form.let {
                    // If Form.fromJson returns null, parse returns null as well.
                    Form.fromJson(form)?.let {
                        StockType(id, name, code, it)
                    }
                }
            } catch (e: Exception) {
                null
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<StockType> = object : Parcelable.Creator<StockType> {
            override fun createFromParcel(parcel: Parcel): StockType {
                // Reads in the order writeToParcel writes: id, name, code, then Form's own fields.
                return StockType(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, Form.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<StockType?> {
                return arrayOfNulls<StockType>(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeString(code)
        form.writeToParcel(dest, flags)
    }
}
