/*
 * Holds the vessel details ready for display and makes them Parcelable by hand, so they can travel
 * inside a Bundle or Intent. writeToParcel writes every field in constructor order, and CREATOR
 * reads them back positionally in that same order. Adding, removing or reordering a field
 * therefore means changing both sides together, or later reads will land on the wrong values.
 */
package app.vessel3

import app.model2.ContainerType
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

data class VesselDetailsModel(
    val id: String,
    @DrawableRes
    val vesselHeaderImage: Int?,
    val vesselType: ContainerType,
    val name: String,
    val capacity: String,
    val brand: String?,
    val owner: String?,
    val wineryBuilding: String?,
    val location: String?,
    val maxBottles: String?,
    val year: String?,
    val oakTypeDisplay: String?,
    val forest: String?,
    val cooper: String?,
    val seasoning: String?,
    val toasting: String?,
    val lastContained: String?,
    val sanitationStateDisplay: String?,
    val usageCounter: String?,
    val barrelCount: String?,
    val instructions: String?
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(id)
            // presence flag, followed by the value when present
            if (vesselHeaderImage == null) {
                // A 0 flag marks a missing image; createFromParcel reads the flag and, on 0, does
                // not read a second int.
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(vesselHeaderImage)
            }
            // The enum is stored by name and restored with valueOf, so renaming a constant makes
            // reading an older parcel throw IllegalArgumentException.
            writeString(vesselType.name)
            writeString(name)
            writeString(capacity)
            // writeString accepts null, and readString returns null for it, so the optional
            // strings need no presence flag.
            writeString(brand)
            writeString(owner)
            writeString(wineryBuilding)
            writeString(location)
            writeString(maxBottles)
            writeString(year)
            writeString(oakTypeDisplay)
            writeString(forest)
            writeString(cooper)
            writeString(seasoning)
            writeString(toasting)
            writeString(lastContained)
            writeString(sanitationStateDisplay)
            writeString(usageCounter)
            writeString(barrelCount)
            writeString(instructions)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VesselDetailsModel> = object : Parcelable.Creator<VesselDetailsModel> {
            // The arguments follow the write order exactly. The non-null asserts cover id,
            // vesselType, name and capacity, which are written as non-null values.
            override fun createFromParcel(parcel: Parcel) = VesselDetailsModel(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                ContainerType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            // Returns an array of nulls of the requested size, as Parcelable.Creator requires.
            override fun newArray(size: Int) = arrayOfNulls<VesselDetailsModel>(size)
        }
    }
}
