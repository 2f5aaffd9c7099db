/*
 * Parcelable title row with an image resource, an optional title and subtitle, and a tag. The
 * image id is written as a plain int, and each nullable field is preceded by a 0/1 presence
 * marker. The private Parcel constructor reads the fields back in the same order.
 */
package app.item

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.annotation.DrawableRes
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R

class TitleItem(
        @DrawableRes
        val imageRes: Int = R.drawable.empty,
        val title: CharSequence?,
        var subtitle: CharSequence?,
        val tag: String? = null
) : ParcelableItem {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // No marker here, because imageRes is a non-null Int that defaults to the empty drawable.
        dest.writeInt(imageRes)
        if (title != null) {
            dest.writeInt(1)
            TextUtils.writeToParcel(title, dest, flags)
        } else {
            dest.writeInt(0)
        }
        // A local copy of the var subtitle lets Kotlin smart-cast it to non-null, which it cannot
        // do for a mutable property.
        val subtitle = subtitle
        if (subtitle != null) {
            dest.writeInt(1)
            TextUtils.writeToParcel(subtitle, dest, flags)
        } else {
            dest.writeInt(0)
        }
        if (tag != null) {
            dest.writeInt(1)
            dest.writeString(tag)
        } else {
            dest.writeInt(0)
        }
    }

    private constructor(source: Parcel) : this(
            imageRes = source.readInt(),
            title = if (source.readInt() != 0) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source) else null,
            subtitle = if (source.readInt() != 0) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source) else null,
            tag = if (source.readInt() != 0) source.readString() else null
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TitleItem> = object : Parcelable.Creator<TitleItem> {
            override fun createFromParcel(source: Parcel) = TitleItem(source)
            override fun newArray(size: Int) = arrayOfNulls<TitleItem?>(size)
        }
    }
}
