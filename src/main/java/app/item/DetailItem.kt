/*
 * Parcelable list item with an optional badge, title, subtitle and tag, plus an enabled flag.
 * writeToParcel writes each nullable field as a 0/1 presence int, followed by the value only when
 * it is present. The private Parcel constructor, reached through CREATOR, reads the fields back in
 * the same order.
 */
package app.item

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.ixrozo.norvano.ParcelableItem

class DetailItem(
    val badge: Int?,
    val title: CharSequence? = null,
    val subtitle: CharSequence? = null,
    val enabled: Boolean = true,
    val tag: String? = null
) : ParcelableItem {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (badge != null) {
            dest.writeInt(1)
            // The badge value follows its 1 marker, so a null badge takes a single int and the
            // reader never reads a value for it.
            dest.writeInt(badge)
        } else {
            dest.writeInt(0)
        }

        if (title != null) {
            dest.writeInt(1)
            // TextUtils keeps the CharSequence's parcelable styling spans, which writeString would
            // drop.
            TextUtils.writeToParcel(title, dest, flags)
        } else {
            dest.writeInt(0)
        }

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

        // Written last with no marker because a Boolean here can never be null.
        dest.writeBoolean(enabled)
    }

    /**
     * Read order must mirror writeToParcel: badge, title, subtitle, tag, enabled. Any mismatch shifts
     * every later read.
     */
    private constructor(source: Parcel) : this(
        badge = if (source.readInt() != 0) source.readInt() else null,
        title = if (source.readInt() != 0) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source) else null,
        subtitle = if (source.readInt() != 0) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(source) else null,
        tag = if (source.readInt() != 0) source.readString() else null,
        enabled = source.readBoolean()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DetailItem> =
            object : Parcelable.Creator<DetailItem> {
                override fun createFromParcel(source: Parcel): DetailItem = DetailItem(source)
                override fun newArray(size: Int): Array<DetailItem?> = arrayOfNulls(size)
            }
    }
}
