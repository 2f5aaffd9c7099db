/*
 * Describes a unit with an abbreviation, key, precision and optional description, parsed leniently
 * from JSON or restored from a Parcel. Unlike StockType.parse, missing fields fall back to
 * defaults instead of failing the whole object.
 */
package app.stock

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

@kotlinx.serialization.Serializable
data class Unit2(
    private val description: String?,
    val abbreviation: String,
    private val key: String,
    val precision: Int
) : Parcelable{

    companion object {

        fun parse(json: JSONObject?): Unit2? {
            if (json == null) { return null }
            return try {
                // opt yields null for absent keys, so defaults apply: {"abbreviation":"kg"} gives
                // Unit2(null, "kg", "", 0). A precision stored as a non-Int, such as 2.5, also
                // becomes 0.
                val description: String? = json.opt("description") as? String
                val abbreviation: String = json.opt("abbreviation") as? String ?: ""
                val key: String = json.opt("key") as? String ?: ""
                val precision: Int = json.opt("precision") as? Int ?: 0
                Unit2(description, abbreviation, key, precision)
            } catch (e: Exception) {
                null
            }
        }

        @JvmField val CREATOR: Parcelable.Creator<Unit2> = object : Parcelable.Creator<Unit2> {
            override fun createFromParcel(source: Parcel): Unit2 {
                // Reads fields in writeToParcel's order. The !! on abbreviation and key hold
                // because those are written as non-null strings, while description may be null.
                return source.run {
                    Unit2(
                        description = readString(),
                        abbreviation = readString()!!,
                        key = readString()!!,
                        precision = readInt()
                    )
                }
            }

            override fun newArray(size: Int): Array<Unit2?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(description)
        dest.writeString(abbreviation)
        dest.writeString(key)
        dest.writeInt(precision)
    }
}
