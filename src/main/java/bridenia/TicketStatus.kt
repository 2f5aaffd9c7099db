package bridenia

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.R
import kotlinx.serialization.Serializable
import org.json.JSONObject

/**
 * A lab request's state as the server sends it ({id, code, name}); state follows the code and
 * gives the icon of the status row.
 */
@Serializable
class TicketStatus(val id: Int, val code: String, val name: String) : Parcelable {

    enum class State(val icon: Int) {
        Open(R.drawable.receival_status_icon),
        Draft(R.drawable.receival_status_icon),
        Completed(R.drawable.ic_tick)
    }

    val state: State
        get() = when (code.uppercase()) {
            "DRAFT" -> State.Draft
            "COMPLETED", "SUBMIT", "CORRECT" -> State.Completed
            else -> State.Open
        }

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(code)
        out.writeString(name)
    }

    override fun equals(other: Any?) = other is TicketStatus && other.id == id && other.code == code && other.name == name

    override fun hashCode() = 31 * (31 * id + code.hashCode()) + name.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TicketStatus> {
            override fun createFromParcel(parcel: Parcel) =
                TicketStatus(parcel.readInt(), parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<TicketStatus?> = arrayOfNulls(size)
        }

        /** Null when the code is missing. */
        fun fromJSON(json: JSONObject): TicketStatus? {
            val code = json.optString("code").takeIf { it.isNotEmpty() } ?: return null
            return TicketStatus(json.optInt("id"), code, json.optString("name", code))
        }
    }
}
