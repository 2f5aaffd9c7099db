/*
 * Describes a tax state by an optional id, a name, a code and whether it is the default for
 * inventory, and passes it between components through Parcel or kotlinx serialization. parse reads
 * it from JSON with a fallback for every field, and writeToParcel pairs with the Parcel
 * constructor for transport.
 */
package app.distribution

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.stock.distribution.TaxState")
data class TaxState(val id: Int?, val name: String, val code: String, val defaultForInventory: Boolean) : Parcelable {
    /**
     * Reads a presence flag first and reads the id only when the flag is non-zero, matching
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString() as String,
        parcel.readString() as String,
        parcel.readInt() != 0
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Parcel has no nullable int, so a 0 or 1 flag precedes the id to record whether it
        // exists.
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(name)
        parcel.writeString(code)
        // The Boolean is stored as an int, and the constructor treats any non-zero value as true.
        parcel.writeInt(if (defaultForInventory) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TaxState> {
            override fun createFromParcel(parcel: Parcel): TaxState {
                return TaxState(parcel)
            }

            override fun newArray(size: Int): Array<TaxState?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Every field is optional; a missing, null or wrong-typed value falls back instead of
         * failing. For example, {"name":"A","defaultForInventory":"true"} gives a null id, an
         * empty code and false, since the string "true" is not a Boolean.
         */
        fun parse(obj: JSONObject?): TaxState? {
            if (obj == null) return null
            return try {
                val id = obj.opt("id")?.takeIf { it != JSONObject.NULL } as? Int
                val name = obj.opt("name")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                val code = obj.opt("code")?.takeIf { it != JSONObject.NULL } as? String ?: ""
                val defaultForInventory = obj.opt("defaultForInventory")?.takeIf { it != JSONObject.NULL } as? Boolean ?: false
                TaxState(
                    id = id,
                    name = name,
                    code = code,
                    defaultForInventory = defaultForInventory
                )
            } catch (ex: Exception) {
                null
            }
        }
    }
}
