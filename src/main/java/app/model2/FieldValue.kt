/*
 * A sealed parcelable value of a field, with an empty case and a nullable-integer case, each with
 * its own CREATOR. equals compares by content: two IntFieldValues match when their values match,
 * and any two EmptyFieldValues match.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

sealed class FieldValue : ParcelableItem {
    class EmptyFieldValue : FieldValue {
        constructor()

        constructor(parcel: Parcel)

        /**
         * Nothing is written, so the parcel constructor reads nothing back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<EmptyFieldValue> {
                override fun createFromParcel(source: Parcel): EmptyFieldValue {
                    return EmptyFieldValue(source)
                }

                override fun newArray(size: Int): Array<EmptyFieldValue?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class IntFieldValue(val value: Int?) : FieldValue() {

        /**
         * Reads the flag first, and only a non-zero flag is followed by the value. A null
         * therefore consumes one int and a value of 7 consumes two, mirroring writeToParcel.
         */
        constructor(parcel: Parcel) : this(if (parcel.readInt() != 0) parcel.readInt() else null)

        // a presence flag is written only for non-null values; null is written as a single 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            if (value != null) {
                dest.writeInt(1)
            }
            dest.writeInt(value ?: 0)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<IntFieldValue> {
                override fun createFromParcel(source: Parcel): IntFieldValue {
                    return IntFieldValue(source)
                }

                override fun newArray(size: Int): Array<IntFieldValue?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }

        return if (this is IntFieldValue && other is IntFieldValue) {
            this.value == other.value
        } else if (this is EmptyFieldValue && other is EmptyFieldValue) {
            true
        } else {
            // Any mixed pairing, such as Int against Empty, falls back to reference equality from
            // the base implementation.
            super.equals(other)
        }
    }

    /**
     * An IntFieldValue hashes through its value, with null hashing to 0, so equal values give
     * equal hashes.
     */
    override fun hashCode(): Int =
        when (this) {
            is IntFieldValue -> this.value?.hashCode() ?: 0
            else -> super.hashCode()
        }
}
