/*
 * Number field that holds an optional amount and a label beside the base FieldModel data. It
 * writes both to a Parcel after the base fields, reads them back in the same order, and turns the
 * amount and the field's unit into display text.
 */
package app.dipping

import android.os.Parcel
import android.os.Parcelable
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.ItemTag
import com.ixrozo.norvano.localizedString
import com.ixrozo.norvano.withLeadingSpace
import com.ixrozo.norvano.formatNumberWithRounding

class AmountField : FieldModel {

    var amount: Double? = null
    var label: String = ""

    constructor(
        type: FieldType, name: String, fieldItems: List<ItemTag>? = null
    ) : super(type, name, fieldItems)

    /**
     * Base fields first, then the amount (its value and whether it is set) and the label, in the
     * order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // readDouble runs before the takeIf lambda reads the flag, so the double is always
        // consumed. With flag 0 the stored 0.0 becomes null.
        amount = parcel.readDouble().takeIf { parcel.readInt() != 0 }
        label = parcel.readString() ?: ""
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // A null amount is written as 0.0, and only the flag that follows tells it apart.
        dest.writeDouble(amount ?: 0.0)
        dest.writeInt(if (amount != null) 1 else 0)
        dest.writeString(label)
    }

    val displayText: String
        get() {

            val amount = amount?.let { formatNumberWithRounding(it, maxDecimals = 2) }
            val unit = unit.withLeadingSpace()
            return when {
                // With no amount, only the unit with its leading space is shown.
                amount.isNullOrEmpty() -> unit
                else -> {
                    localizedString(2131952488, localizedString(2131951942, amount, unit))
                }
            }
        }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AmountField> = object : Parcelable.Creator<AmountField> {
            override fun createFromParcel(source: Parcel): AmountField = AmountField(source)

            override fun newArray(size: Int): Array<AmountField?> = arrayOfNulls(size)
        }
    }
}
