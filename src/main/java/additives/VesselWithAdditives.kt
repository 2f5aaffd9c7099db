package additives

import android.os.Parcel
import android.os.Parcelable
import app.model2.PickListItem
import com.ixrozo.norvano.ParcelableItem

/**
 * represents a vessel that has been selected by the user, along with any additives that
 * were selected with it.
 */
data class VesselWithAdditives(
    val vessel: PickListItem,
    val selectedAdditives: List<SelectedAdditive>
) : ParcelableItem {

    // whether this vessel is flagged; not part of equality and not parceled.
    var flagged: Boolean = false

    // as read from parcel, this vessel will be marked as unflagged.
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<PickListItem>(PickListItem::class.java.classLoader)!!,
        mutableListOf<SelectedAdditive>().also { output ->
            parcel.readList(
                output,
                SelectedAdditive::class.java.classLoader)
        })

    /**
     * The vessel goes first, then the additive list, matching the constructor. Flagged is not
     * written, so it is always false after a round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(vessel, flags)
        dest.writeList(selectedAdditives.toList())
    }

    override fun describeContents(): Int {
        return super<ParcelableItem>.describeContents()
    }

    companion object {

        // exposed as a static field so the Parcelable framework can find it
        @JvmField
        val CREATOR = object : Parcelable.Creator<VesselWithAdditives> {
            // A parcel without a vessel makes reading fail, because the constructor asserts it
            // non-null.
            override fun createFromParcel(parcel: Parcel) = VesselWithAdditives(parcel)

            override fun newArray(size: Int): Array<VesselWithAdditives?> =
                arrayOfNulls(size)
        }
    }
}
