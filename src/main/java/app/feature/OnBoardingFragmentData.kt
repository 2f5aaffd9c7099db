/*
 * Holds the image resource id, title and body text for one onboarding page and carries them across
 * an Android Parcel. writeToParcel writes an int and then two strings, and CREATOR reads them back
 * in that same order, so the two must change together. The secondary constructor copies the three
 * values from an OnBoardingType.
 */
package app.feature

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

class OnBoardingFragmentData(val imageRes: Int,
                             val title: String,
                             val text: String): ParcelableItem {

    /**
     * The title and text are read from the type once, here, so later changes to what
     * OnBoardingType returns do not reach an existing instance.
     */
    constructor(type: OnBoardingType) : this(type.iconRes, type.title, type.text)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, i: Int) {
        out.writeInt(imageRes)
        out.writeString(title)
        out.writeString(text)
    }

    /**
     * Two instances are equal only when all three fields match. hashCode mixes the same three
     * fields, so equal objects always hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OnBoardingFragmentData) return false

        if (imageRes != other.imageRes) return false
        if (title != other.title) return false
        if (text != other.text) return false

        return true
    }

    override fun hashCode(): Int {
        var result = imageRes
        result = 31 * result + title.hashCode()
        result = 31 * result + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "OnBoardingFragmentData(res=$imageRes, title=$title, text=$text)"
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<OnBoardingFragmentData> = object : Parcelable.Creator<OnBoardingFragmentData> {
            // The !! throws if either string reads back as null, for example when the parcel was
            // written in a different field order.
            override fun createFromParcel(parcel: Parcel): OnBoardingFragmentData =
                    OnBoardingFragmentData(parcel.readInt(), parcel.readString()!!, parcel.readString()!!)
            override fun newArray(i: Int): Array<OnBoardingFragmentData?> = arrayOfNulls(i)
        }
    }
}
