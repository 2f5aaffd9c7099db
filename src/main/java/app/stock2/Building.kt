/*
 * Represents a building with an integer id and a name, read from a JSON object and written to or
 * read from a Parcel as an int followed by a string.
 */
package app.stock2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * very simple data class for a building
 */
data class Building(
    val id: Int,
    val name: String
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = BuildingCreator()
        fun fromJson(json: JSONObject?): Building? {
            //  { "id" : 1234, "name": "Test Building"}
            json ?: return null
            return try {
                // get throws when the key is absent, and the as? cast fails for non-Int values
                // such as the string "1234"; either way the catch below returns null.
                val id = json.get("id") as? Int ?: run {
                    Log.d("norvanoLog", "No value for id")
                    throw JSONException("No value for id")
                }
                val name = json.get("name") as? String ?: run {
                    Log.d("norvanoLog", "No value for name")
                    throw JSONException("No value for name")
                }
                Building(id, name)
            } catch (e: Exception) {
                null
            }
        }
    }

    class BuildingCreator : Parcelable.Creator<Building> {
        override fun createFromParcel(parcel: Parcel): Building {
            // Reads in the order writeToParcel writes; the !! holds because name is a non-null
            // String when written.
            return Building(parcel.readInt(), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<Building?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
    }
}
