package additives

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

/**
 * a single additive selected by a user to go into a single vessel.
 * each VesselWithAdditives contains a list of these.
 */
data class SelectedAdditive(
    // the additive's id
    val id: Int?,

    // additive name to display in UI
    val name: String,

    // how much of the given additive to add, if anything
    val amount: Double?,

    // unit of measurement for the amount
    val amountUnit: String,

    // number of digits to keep after decimal point for the amount
    val precision: Int
) :
    ParcelableItem {

    // id and amount are each preceded by a flag telling whether they are present
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString() ?: "",
        if (parcel.readInt() != 0) parcel.readDouble() else null,
        parcel.readString() ?: "",
        parcel.readInt()
    )

    /**
     * Fields are written in the same order the parcel constructor reads them: flag and id, name,
     * flag and amount, unit, precision. Changing one side alone misreads every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (id != null) {
            dest.writeInt(1)
            dest.writeInt(id)
        } else {
            // Only a 0 flag is written for a missing id, so it reads back as null without
            // consuming an id value.
            dest.writeInt(0)
        }

        dest.writeString(name)

        if (amount != null) {
            dest.writeInt(1)
            dest.writeDouble(amount)
        } else {
            // As with id, a missing amount writes just the 0 flag and reads back as null.
            dest.writeInt(0)
        }

        dest.writeString(amountUnit)
        dest.writeInt(precision)
    }

    override fun describeContents(): Int {
        return super<ParcelableItem>.describeContents()
    }

    companion object {

        // exposed as a static field so the Parcelable framework can find it
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectedAdditive> {
            override fun createFromParcel(parcel: Parcel) = SelectedAdditive(parcel)

            // Slots start as null and are filled in by the framework.
            override fun newArray(size: Int): Array<SelectedAdditive?> = arrayOfNulls(size)
        }
    }
}
