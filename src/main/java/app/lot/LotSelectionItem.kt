/*
 * A parcelable that pairs an option item and its total amount with a selection flag and an
 * optional selected amount. As a data class, it gets equals, hashCode and copy from the four
 * constructor properties.
 */
package app.lot

import android.os.Parcel
import android.os.Parcelable
import app.model2.OptionItem

data class LotSelectionItem(
    val lot: OptionItem,
    val totalAmount: Double,
    var isItemSelected: Boolean,
    var selectedAmount: Double?,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(lot, flags)
        parcel.writeDouble(totalAmount)
        parcel.writeInt(if (isItemSelected) 1 else 0)
        // A leading int flag says whether a double follows: a selected amount of 3.5 is written as
        // 1 then 3.5, and null is written as 0 alone.
        if (selectedAmount != null) {
            parcel.writeInt(1)
            parcel.writeDouble(selectedAmount!!)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up
     * when it unparcels this type.
     */
    companion object CREATOR : Parcelable.Creator<LotSelectionItem> {
        override fun createFromParcel(parcel: Parcel): LotSelectionItem {
            return LotSelectionItem(
                parcel.readParcelable(LotSelectionItem::class.java.classLoader)!!,
                parcel.readDouble(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readDouble() else null
            )
        }

        override fun newArray(size: Int): Array<LotSelectionItem?> {
            return arrayOfNulls(size)
        }
    }
}
