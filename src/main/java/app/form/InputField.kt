/*
 * Holds the settings of one form entry field (text, unit, title, flags and optional bounds) and
 * carries them across a Parcel. The secondary constructors map differently shaped arguments onto
 * the primary one, taking the title from a fallback when the label is empty and leaving the other
 * settings at their defaults. writeToParcel and the private Parcel constructor must keep the same
 * field order, with each nullable Double written as a presence flag followed by its value.
 */
package app.form

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.readBoolean
import com.ixrozo.norvano.writeBoolean
import kotlin.jvm.JvmField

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

    /**
     * Reports the private autoValidate flag; the volume-entry constructor sets it from
     * hasAutoClear, and every other constructor leaves it false.
     */
    override fun isAvailable() = autoValidate

    /** A field's entry settings as a form states them: its value, label or hint, unit and bounds. */
    constructor(
        stringValue: String, label: String, isMultiline: Boolean, hint: String, isDecimal: Boolean,
        suffix: String, allowNegative: Boolean
    ) : this(
        text = stringValue, unit = suffix, title = label.ifEmpty { hint }, multiline = isMultiline,
        minValue = if (allowNegative) null else 0.0
    )

    /**
     * Alias of multiline under the JVM setter name setIsMultiline; reading or writing it changes
     * the same stored flag.
     */
    var isMultiline: Boolean
        get() = multiline
        @JvmName("setIsMultiline") set(value) {
            multiline = value
        }

    /** A required numeric entry: [label] titles it, [allowsDecimal] makes it a number. */
    /** A value to enter for one item: its current text, the item's description as fallback title, the label and unit. */
    constructor(text: String, description: String, showId: Boolean, label: String, showRemoveItem: Boolean, suffix: CharSequence) :
        this(text = text, unit = suffix.toString(), visible = showId, title = label.ifEmpty { description })

    /** Every setting in order, with no validation unit when it is null. */
    constructor(text: String, unit: String, required: Boolean, enabled: Boolean, visible: Boolean, editable: Boolean, title: String,
                locked: Boolean, defaultValue: Double?, minValue: Double?, validationUnit: String?, multiline: Boolean,
                numeric: Boolean, customButtonText: String, hidden: Boolean) :
        this(text, unit, required, enabled, visible, editable, title, locked, defaultValue, minValue, validationUnit ?: "",
            multiline, numeric, customButtonText, hidden, false)

    /**
     * key is not stored; value becomes the text and allowsDecimal decides numeric, while the
     * unnamed settings keep the primary defaults, such as locked true and hidden true.
     */
    constructor(key: String, value: String, required: Boolean, label: String, allowsDecimal: Boolean, unit: String) :
        this(text = value, unit = unit, required = required, title = label, numeric = allowsDecimal)

    /** Volume entry of a selected vessel: the page's title, and a key that enters the whole volume. */
    constructor(numeric: Boolean, hintTitle: String, subCaption: String, scannerName: String, hasAutoClear: Boolean, postfixText: String) :
        this("", title = scannerName.ifEmpty { hintTitle }, numeric = numeric, customButtonText = postfixText, autoValidate = hasAutoClear)
    /**
     * CREATOR is the static field Android looks up to rebuild an InputField from a Parcel; it
     * passes the Parcel to the private constructor.
     */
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

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeString(unit)
        dest.writeBoolean(required)
        dest.writeBoolean(enabled)
        dest.writeBoolean(visible)
        dest.writeBoolean(editable)
        dest.writeString(title)
        dest.writeBoolean(locked)
        // A null Double is written as a lone 0; a present one is written as 1 followed by the
        // value, so a minValue of 0.0 writes 1 and 0.0 and stays distinct from null.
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
        dest.writeBoolean(multiline)
        dest.writeBoolean(numeric)
        dest.writeString(customButtonText)
        dest.writeBoolean(hidden)
        // autoValidate is private, so it is written through isAvailable().
        dest.writeBoolean(isAvailable())
    }

    /**
     * Reads values back in the exact order writeToParcel wrote them; a null string becomes an
     * empty string, and a nonzero flag means a Double follows. Reordering either side shifts every
     * later field.
     */
    private constructor(source: Parcel) : this(
        source.readString() ?: "",
        source.readString() ?: "",
        source.readBoolean(),
        source.readBoolean(),
        source.readBoolean(),
        source.readBoolean(),
        source.readString() ?: "",
        source.readBoolean(),
        if (source.readInt() != 0) source.readDouble() else null,
        if (source.readInt() != 0) source.readDouble() else null,
        source.readString() ?: "",
        source.readBoolean(),
        source.readBoolean(),
        source.readString() ?: "",
        source.readBoolean(),
        source.readBoolean()
    )
}
