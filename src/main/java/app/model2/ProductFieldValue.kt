/*
 * Holds an id, name, type and summary that can be parcelled or built from JSON; the parcel
 * constructor reads the four values in the order writeToParcel writes them.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import org.json.JSONObject

data class ProductFieldValue(
    var id: Int,
    var name: String,
    var type: String,
    val summary: String): ParcelableItem {
    /**
     * With no arguments this gives id 0 with a placeholder title and empty type and summary.
     */
    constructor(id: Int = 0) : this(id, ResourceUtils.getString(R.string.place_holder_title), "", "")

    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(summary)
    }

    companion object CREATOR : Parcelable.Creator<ProductFieldValue> {
        override fun createFromParcel(parcel: Parcel): ProductFieldValue {
            return ProductFieldValue(parcel)
        }

        override fun newArray(size: Int): Array<ProductFieldValue?> {
            return arrayOfNulls(size)
        }

        /**
         * Never fails: a missing key, or a value of the wrong type such as a string id, falls back
         * to 0 or empty text.
         */
        fun fromJson(data: JSONObject): ProductFieldValue {
            val id = data.opt("id") as? Int ?: 0
            val name = data.opt("name") as? String ?: ""
            val type = data.opt("type") as? String ?: ""
            val summary = data.opt("summary") as? String ?: ""
            return ProductFieldValue(id, name, type, summary)
        }
    }
}
