/*
 * Holds one spotlight step (a target Rect, title, text, its AppScreen and layout options) and
 * writes it to a Parcel by hand. writeToParcel and CREATOR.createFromParcel must keep the same
 * field order. Nullable imgRes and updatedDateTime are each written as a 0/1 presence flag,
 * followed by the value only when present, and the AppScreen travels as its enum name.
 */
package app.model2

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AppScreen

data class SpotlightModel(
    val rect: Rect,
    val title: String,
    val text: String,
    val tooltip: AppScreen,
    private var imgRes: Int? = null,
    private var updatedDateTime: Long? = null,
    // 30dp, or 30px when no resources are available
    var verticalTextMovement: Int = App.compositionRoot.resources?.let {
        /**
         * This default is evaluated for each construction. For example, at display density 2.0 it
         * yields 60 px.
         */
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, it.displayMetrics).toInt()
    } ?: 30,
    val isExtraCalculationNeeded: Boolean = false
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(rect, flags)
        out.writeString(title)
        out.writeString(text)
        // Restored with AppScreen.valueOf, which throws when no constant has that name.
        out.writeString(tooltip.name)

        out.writeInt(if (imgRes == null) 0 else 1)
        imgRes?.let {
            out.writeInt(it)
        }

        out.writeInt(if (updatedDateTime == null) 0 else 1)
        updatedDateTime?.let {
            out.writeLong(it)
        }

        out.writeInt(verticalTextMovement)
        out.writeInt(if (isExtraCalculationNeeded) 1 else 0)
    }
    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "SpotlightFragmentModel(rect=" + rect + ", title=" + title + ", text=" + text + ", tooltip=" + tooltip +
            ", imgRes=" + imgRes + ", updatedDateTime=" + updatedDateTime + ", verticalTextMovement=" +
            verticalTextMovement + ", isExtraCalculationNeeded=" + isExtraCalculationNeeded + ")"
    }

    companion object CREATOR : Parcelable.Creator<SpotlightModel> {
        override fun createFromParcel(parcel: Parcel): SpotlightModel {
            // Reads fields in write order. Each presence flag is read before its value because
            // Kotlin evaluates arguments left to right.
            return SpotlightModel(
                parcel.readParcelable<Rect>(SpotlightModel::class.java.getClassLoader())!!,
                parcel.readString()!!,
                parcel.readString()!!,
                AppScreen.valueOf(parcel.readString()!!),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                verticalTextMovement = parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SpotlightModel?> {
            return arrayOfNulls(size)
        }
    }

}
