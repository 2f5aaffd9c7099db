/*
 * Carries a status icon's colours, character and text, built from JSON and passed through Parcels.
 * fromJson returns null unless all four strings are present, then turns the colour strings into
 * packed ARGB ints. The private Parcel constructor reads the fields in the order writeToParcel
 * writes them.
 */
package app.model2

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONObject

class StatusIcon(
        val iconColor: Int,
        val textColor: Int,
        val statusChar: String,
        private val statusString: String
) : ParcelableItem {

    /**
     * Order must match writeToParcel: icon colour, text colour, character, string. A null string
     * reads back as empty.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StatusIcon) return false
        if (iconColor != other.iconColor) return false
        if (textColor != other.textColor) return false
        if (statusChar != other.statusChar) return false
        if (statusString != other.statusString) return false
        return true
    }

    override fun hashCode(): Int {
        var result = iconColor
        result = 31 * result + textColor
        result = 31 * result + statusChar.hashCode()
        result = 31 * result + statusString.hashCode()
        return result
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<StatusIcon> {
            override fun createFromParcel(source: Parcel) = StatusIcon(source)
            override fun newArray(size: Int): Array<StatusIcon?> = arrayOfNulls(size)
        }

        fun fromJson(obj: JSONObject?): StatusIcon? {
            if (obj == null) {
                return null
            }

            val iconColour = obj.opt("iconColour").let { if (it != null && it != JSONObject.NULL) it as? String else null }
            val textColour = obj.opt("textColour").let { if (it != null && it != JSONObject.NULL) it as? String else null }
            val statusChar = obj.opt("statusCharacter").let { if (it != null && it != JSONObject.NULL) it as? String else null }
            val statusString = obj.opt("statusString").let { if (it != null && it != JSONObject.NULL) it as? String else null }

            // A missing, JSON-null or non-string field rejects the whole icon instead of falling
            // back to a default.
            if (iconColour == null || textColour == null || statusChar == null || statusString == null) {
                return null
            }

            // Color.parseColor throws IllegalArgumentException for a colour string it cannot
            // parse, and that exception reaches the caller.
            val iconColor: Int = Color.parseColor(iconColour)
            var textColor: Int = Color.parseColor(textColour)

            // if text colour is black, make it a pretty black
            if (textColour == "#000000") {
                // Only the exact string "#000000" reaches this line; an eight-digit "#FF000000" is
                // also black but keeps its parsed value.
                textColor = Color.parseColor("#222222")
            }

            return StatusIcon(iconColor, textColor, statusChar, statusString)
        }
    }

    /**
     * statusString is left out of this text, although equals and hashCode still compare it.
     */
    override fun toString(): String {
        return "iconColor: ${iconColor}, textColor: ${textColor}, char: ${statusChar}"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(iconColor)
        dest.writeInt(textColor)
        dest.writeString(statusChar)
        dest.writeString(statusString)
    }
}
