/*
 * Maps a raw integer version to one of three states, each of which can produce a work-order
 * message, and lets a state travel both in a Parcel and through kotlinx serialization. fromVersion
 * is the entry point that picks the state. For parceling, each subclass writes and reads only its
 * version int, through its own CREATOR and private Parcel constructor. The SerialName values fix
 * the type names used when the sealed hierarchy is serialized polymorphically.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import kotlin.jvm.JvmField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.ixrozo.norvano.dataModels.JobVersionState")
sealed class JobVersionState : ParcelableItem {

    companion object {
        /**
         * Resolved once, when the companion object is first initialized, and shared by every
         * state.
         */
        val label: String = ResourceUtils.getString(R.string.version_label)

        /**
         * Null yields NotCompatible(-1), 0 yields CommingSoon, and any value of 1 or above yields
         * Ready. Anything negative keeps its value inside NotCompatible; for example, -3 gives
         * NotCompatible(-3).
         */
        fun fromVersion(version: Int?): JobVersionState {
            if(version == null) return NotCompatible(-1)
            return when {
                version == 0 -> CommingSoon(version)
                version >= 1 -> Ready(version)
                else -> NotCompatible(version)
            }
        }
    }


    abstract val version: Int
    /**
     * Builds the message for a work order in this state; the subclasses that return text insert
     * the code into a string resource.
     */
    abstract fun describeWorkOrder(workOrderCode: String): String

    override fun describeContents(): Int {
        return super.describeContents()
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.JobVersionState.Ready")
    class Ready(
            override val version: Int
    ) : JobVersionState() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Ready> = object : Parcelable.Creator<Ready> {
                override fun createFromParcel(source: Parcel): Ready {
                    return Ready(source)
                }

                override fun newArray(size: Int): Array<Ready?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * A ready version needs no message, so callers get empty text.
         */
        override fun describeWorkOrder(workOrderCode: String): String {
            return ""
        }

        /**
         * Reads back the single int written by writeToParcel. The parcel holds no type tag of its
         * own, so the subclass is decided by which CREATOR reads it.
         */
        private constructor(parcel: Parcel) : this(parcel.readInt())
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(version)
        }
    }



    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.JobVersionState.NotCompatible")
    class NotCompatible(
        override val version:Int
    ) : JobVersionState(), ParcelableItem {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotCompatible> = object : Parcelable.Creator<NotCompatible> {
                override fun createFromParcel(source: Parcel): NotCompatible {
                    return NotCompatible(source)
                }

                override fun newArray(size: Int): Array<NotCompatible?> {
                    return arrayOfNulls(size)
                }
            }
        }


        private constructor(parcel: Parcel) : this(parcel.readInt())
        override fun describeWorkOrder(workOrderCode: String): String {
            // Formats the not-compatible resource with the given work-order code.
            return ResourceUtils.getString(R.string.vesion_is_not_compatible,workOrderCode)
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(version)
        }
    }

    @Serializable
    @SerialName("com.ixrozo.norvano.dataModels.JobVersionState.CommingSoon")
    class CommingSoon(
        override val version: Int
    ) : JobVersionState() {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CommingSoon> = object : Parcelable.Creator<CommingSoon> {
                override fun createFromParcel(source: Parcel): CommingSoon {
                    return CommingSoon(source)
                }

                override fun newArray(size: Int): Array<CommingSoon?> {
                    return arrayOfNulls(size)
                }
            }
        }
        override fun describeWorkOrder(workOrderCode: String): String {
            return ResourceUtils.getString(R.string.version_is_not_recognized,workOrderCode)
        }

        private constructor(parcel: Parcel) : this(parcel.readInt())

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(version)
        }
    }
}
