/*
 * Holds an option item together with a total amount and a selected amount, and can be both
 * serialized and passed through a Parcel. Equality and hashing use the same three fields, so
 * instances behave consistently in sets and maps. The parcel writer and CREATOR share one fixed
 * field order: lot, totalAmount, then selectedAmount.
 */
package app.lot

import android.os.Parcel
import android.os.Parcelable
import app.model2.OptionItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Suppress("TooManyFunctions")
class LotAmount(
    val lot: OptionItem,
    @SerialName("totalAmount") var totalAmount: Double,
    @SerialName("selectedAmount") var selectedAmount: Double = 0.0
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LotAmount) return false

        if (lot != other.lot) return false
        // compareTo is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
        // matches how Double.hashCode below treats those values.
        if (totalAmount.compareTo(other.totalAmount) != 0) return false
        if (selectedAmount.compareTo(other.selectedAmount) != 0) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lot.hashCode()
        result = 31 * result + totalAmount.hashCode()
        result = 31 * result + selectedAmount.hashCode()
        return result
    }

    override fun toString(): String {
        return "LotAmount(lot=$lot, totalAmount=$totalAmount, selectedAmount=$selectedAmount)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(lot, flags)
        parcel.writeDouble(totalAmount)
        parcel.writeDouble(selectedAmount)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LotAmount> = object : Parcelable.Creator<LotAmount> {
            // Reads fields in exactly the order writeToParcel wrote them, and the !! throws if the
            // lot read back is null.
            override fun createFromParcel(parcel: Parcel): LotAmount {
                return LotAmount(
                    parcel.readParcelable(LotAmount::class.java.classLoader)!!,
                    parcel.readDouble(),
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<LotAmount?> {
                return arrayOfNulls(size)
            }

        }
    }

}
