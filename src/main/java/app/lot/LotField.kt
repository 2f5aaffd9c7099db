/*
 * Groups an area, a bay and a list of lot amounts into one value that can be parcelled and
 * serialized. Equality and the hash cover all three fields, and the list is compared element by
 * element through LotAmount.equals. Each element is parcelled inline through its own
 * writeToParcel, so the reading side must rebuild the elements with LotAmount.CREATOR directly,
 * not through the generic parcelable reader.
 */
package app.lot

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class LotField(
    @SerialName("area") var area: String? = null,
    @SerialName("bay") var bay: String? = null,
    @SerialName("lotAmountList") val lotAmountList: MutableList<LotAmount> = mutableListOf(),
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LotField) return false

        if (area != other.area) return false
        if (bay != other.bay) return false
        if (lotAmountList != other.lotAmountList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = area?.hashCode() ?: 0
        result = 31 * result + (bay?.hashCode() ?: 0)
        result = 31 * result + lotAmountList.hashCode()
        return result
    }

    override fun toString(): String {
        return "LotField(area=$area, bay=$bay, lotAmountList=$lotAmountList)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(area)
        parcel.writeString(bay)
        // Size followed by the items, without per-item null markers
        parcel.writeInt(lotAmountList.size)
        // Because writeParcelable is not used, no class-name header is written, so the count read
        // back alone decides how many lot/total/selected records are consumed.
        for (lotAmount in lotAmountList) {
            lotAmount.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LotField> = object : Parcelable.Creator<LotField> {
            override fun createFromParcel(parcel: Parcel): LotField {
                // Reads in write order: with two amounts the parcel holds area, bay, 2, and then
                // two LotAmount records, and area or bay may come back null just as writeString
                // allowed.
                val area = parcel.readString()
                val bay = parcel.readString()
                val size = parcel.readInt()
                val lotAmountList = ArrayList<LotAmount>(size)
                repeat(size) {
                    lotAmountList.add(LotAmount.CREATOR.createFromParcel(parcel))
                }
                return LotField(area, bay, lotAmountList)
            }

            override fun newArray(size: Int): Array<LotField?> {
                return arrayOfNulls(size)
            }
        }
    }
}
