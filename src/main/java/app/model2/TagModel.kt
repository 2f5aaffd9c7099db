/*
 * A tag with an id, a name and an edit flag, read from JSON or from a Parcel. fromJson needs an
 * integer id and a string name, and leaves canEdit at its default of false. The Parcel form also
 * carries canEdit, written as 0 or 1.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class TagModel(var id: Int, val name: String, var canEdit: Boolean = false) : Parcelable {

    enum class TagKind(val key: String, val idKey: String) {
        Wine("wine", "wineId"),
        Block("block", "blockId"),
        Stock("stock", "stockItemId")
    }

    /**
     * Only name and id are included; canEdit is left out.
     */
    fun toMap(): Map<String, Any?> {
        return mapOf("name" to this.name, "id" to this.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TagModel) return false

        if (id != other.id) return false
        if (name != other.name) return false
        return canEdit == other.canEdit
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + name.hashCode()
        result = 31 * result + canEdit.hashCode()
        return result
    }

    override fun toString(): String {
        return "TagModel(id=$id, name=$name, _canEdit=$canEdit)"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(name)
        out.writeInt(if (canEdit) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR = TagModelCreator()

        fun fromJson(data: JSONObject): TagModel? {
            try {
                // as? Int rejects an id that org.json parsed as another number type, such as 1.0
                // read as a Double, so that tag gives null.
                val id: Int = data.get("id") as? Int ?: throw JSONException("No value for ${"id"}".also { Log.d("norvanoLog", it) })
                val name: String = data.get("name") as? String ?: throw JSONException("No value for ${"name"}".also { Log.d("norvanoLog", it) })

                return TagModel(id, name)
            } catch (e: JSONException) {
                return null
            }
        }
    }

    class TagModelCreator : Parcelable.Creator<TagModel> {
        override fun createFromParcel(source: Parcel): TagModel {
            // Reads in writeToParcel's order. name is a non-null String when written, so the !!
            // holds for parcels written by this class.
            return TagModel(source.readInt(), source.readString()!!, source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<TagModel?> {
            return arrayOfNulls(size)
        }
    }
}
