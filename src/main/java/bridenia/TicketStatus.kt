/*
 * Carries a lab request's state between screens as a Parcelable and compares by all three fields;
 * the companion builds one from a parcel or from JSON.
 */
package bridenia

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import org.json.JSONObject

/**
 * A lab request's state as the server sends it ({id, code, name}); its name is the ticket's
 * status row.
 */
@Serializable
class TicketStatus(val id: Int, val code: String, val name: String) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes id, code and name in this order, and createFromParcel must read them back in the same
     * order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(code)
        out.writeString(name)
    }

    override fun equals(other: Any?) = other is TicketStatus && other.id == id && other.code == code && other.name == name

    /**
     * Mixes the same three fields that equals compares, so equal statuses hash alike.
     */
    override fun hashCode() = 31 * (31 * id + code.hashCode()) + name.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TicketStatus> {
            // A null string read from the parcel becomes empty so the non-null constructor still
            // gets a value.
            override fun createFromParcel(parcel: Parcel) =
                TicketStatus(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<TicketStatus?> = arrayOfNulls(size)
        }

        /** Null when the code is missing. */
        fun fromJSON(json: JSONObject): TicketStatus? {
            // An absent or empty code returns null; an absent name falls back to the code, so
            // {"code":"DONE"} gives name "DONE" and id 0.
            val code = json.optString("code").takeIf { it.isNotEmpty() } ?: return null
            return TicketStatus(json.optInt("id"), code, json.optString("name", code))
        }
    }
}
