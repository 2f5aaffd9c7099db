package app.form

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.readBoolean
import com.ixrozo.norvano.writeBoolean
import kotlin.jvm.JvmField

/**
 * Input settings that can pass through a Parcel. Every constructor argument is written and read
 * back.
 */
class InputField(
    var text: String,
    var unit: String = "",
    var required: Boolean = false,
    val enabled: Boolean = false,
    var visible: Boolean = false,
    var editable: Boolean = false,
    var title: String = "",
    var locked: Boolean = true,
    var defaultValue: Double? = null,
    var minValue: Double? = null,
    var validationUnit: String = "",
    var multiline: Boolean = true,
    var numeric: Boolean = true,
    val customButtonText: String = "",
    var hidden: Boolean = true,
    private val autoValidate: Boolean = false
) : ParcelableItem, BooleanProvider {

    override fun isAutoValidate() = autoValidate
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<InputField> = object : Parcelable.Creator<InputField> {
            override fun createFromParcel(source: Parcel): InputField {
                return InputField(source)
            }

            override fun newArray(size: Int): Array<InputField?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Write order must match the private Parcel constructor exactly. A new field has to go in the
     * same place in both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(unit)
        writeBoolean(dest, required)
        writeBoolean(dest, enabled)
        writeBoolean(dest, visible)
        writeBoolean(dest, editable)
        dest.writeString(title)
        writeBoolean(dest, locked)
        // A nullable double is written as a 1 or 0 presence flag, followed by the value only when
        // it is present.
        defaultValue?.let {
            dest.writeInt(1)
            dest.writeDouble(it)
        }
            ?: run { dest.writeInt(0) }
        minValue?.let {
            dest.writeInt(1)
            dest.writeDouble(it)
        }
            ?: run { dest.writeInt(0) }
        dest.writeString(validationUnit)
        writeBoolean(dest, multiline)
        writeBoolean(dest, numeric)
        dest.writeString(customButtonText)
        writeBoolean(dest, hidden)
        // autoValidate is private, so it is written through isAutoValidate().
        writeBoolean(dest, isAutoValidate())
    }

    /**
     * Values are read in writeToParcel order. A null string comes back as "", and a 0 flag gives
     * null without reading a double.
     */
    private constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        readBoolean(source),
        readBoolean(source),
        readBoolean(source),
        readBoolean(source),
        source.readString() ?: "",
        readBoolean(source),
        if (source.readInt() != 0) source.readDouble() else null,
        if (source.readInt() != 0) source.readDouble() else null,
        source.readString() ?: "",
        readBoolean(source),
        readBoolean(source),
        source.readString() ?: "",
        readBoolean(source),
        readBoolean(source)
    )
}
