package com.ixrozo.norvano

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Why a dip or a volume could not be worked out from a tank's dip table, as the steps screen names
 * it: dip-table errors, so a reading keeps them as its error and the footers show their description.
 */
@Serializable
sealed class QuameNexException : QuameNexError() {
    override val message: String get() = description

    /** The entered text is no number. */
    @Serializable
    class InvalidNumber(val text: String?) : QuameNexException() {
        override val description: String get() = getLocalizedString(R.string.wentball_dialog_error_invalid_dip)
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(text)
        companion object {
            @JvmField val CREATOR = parcelCreator { InvalidNumber(it.readString()) }
        }
    }

    /** The tank's dip table is not downloaded. */
    @Serializable
    class MissingTable : QuameNexException() {
        override val description: String get() = "Table not cached"
        override fun writeToParcel(dest: Parcel, flags: Int) {}
        companion object {
            @JvmField val CREATOR = parcelCreator { MissingTable() }
        }
    }

    /** The value lies outside the table. */
    @Serializable
    open class OutOfRange(val text: String = getLocalizedString(R.string.wentball_dialog_error_dip_out_of_range_unknown)) : QuameNexException() {
        override val description: String get() = text
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(text)
        companion object {
            @JvmField val CREATOR = parcelCreator { OutOfRange(it.readString() ?: "") }
        }
    }

    @Serializable
    class BelowRange : OutOfRange(getLocalizedString(R.string.wentball_dialog_error_not_enough)) {
        companion object {
            @JvmField val CREATOR = parcelCreator { it.readString(); BelowRange() }
        }
    }

    @Serializable
    class AboveRange : OutOfRange(getLocalizedString(R.string.wentball_dialog_error_will_overfill)) {
        companion object {
            @JvmField val CREATOR = parcelCreator { it.readString(); AboveRange() }
        }
    }
}

private inline fun <reified T> parcelCreator(crossinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel): T = read(source)
    override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
}
