/*
 * Turns the query parameters of a scanned URI into one of four target kinds, each of which reports
 * a type name and can write itself to a Parcel and be rebuilt through its own CREATOR. parse
 * chooses the kind from the "t" parameter. A known kind whose required parameter is missing or not
 * an integer gives null, while an unrecognised "t" gives UnknownTarget. In each subclass, the
 * Parcel constructor must read fields in exactly the order that its writeToParcel writes them.
 */
package app.model2

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem

sealed class ScanTarget : ParcelableItem, ContentType {
    companion object TargetParser {
        /**
         * Examples: t=BL&id=4&row=2 gives BlockTarget(4, 2); t=BL&id=4 gives null because row is
         * missing; t=XYZ gives UnknownTarget; a missing or empty t gives null.
         */
        fun parse(uri: Uri): ScanTarget? {
            val targetType = uri.getQueryParameter("t")
            if (targetType.isNullOrEmpty())
                return null
            return when (targetType) {
                "BL" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return null
                    val row = uri.getQueryParameter("row")?.toIntOrNull() ?: return null
                    ScanTarget.BlockTarget(id, row)
                }
                "STOCK" -> {
                    val id = uri.getQueryParameter("id")?.toIntOrNull() ?: return null
                    ScanTarget.StockItemTarget(id)
                }
                "STORAGE-LOCATION" -> {
                    val storageId = uri.getQueryParameter("storageId")?.toIntOrNull() ?: return null
                    // Only an absent storageName is rejected, so an empty value still parses; bay
                    // is optional and stays null when it is absent.
                    val name = uri.getQueryParameter("storageName") ?: return null
                    val bay = uri.getQueryParameter("bay")
                    ScanTarget.StorageLocationTarget(storageId, name, bay)
                }
                else -> {
                    ScanTarget.UnknownTarget()
                }
            }
        }
    }

    /**
     * The when has no else branch and relies on the sealed hierarchy, so a new subclass will not
     * compile until it is given a name here.
     */
    override fun typeName(): String {
        return when (this) {
            is ScanTarget.BlockTarget -> {
                "block"
            }
            is ScanTarget.StockItemTarget -> {
                "stock_item"
            }
            is ScanTarget.StorageLocationTarget -> {
                "storage_location"
            }
            is ScanTarget.UnknownTarget -> {
                "unknown"
            }
        }
    }

    class BlockTarget(val id: Int, val row: Int) : ScanTarget() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
            dest.writeInt(row)
        }

        /**
         * Reads id and then row, the same order writeToParcel uses.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(),
                parcel.readInt())

        companion object BlockCompanion {
            @JvmField val CREATOR: Parcelable.Creator<BlockTarget> =
                    object : Parcelable.Creator<BlockTarget> {
                override fun createFromParcel(source: Parcel): BlockTarget {
                    return BlockTarget(source)
                }

                override fun newArray(size: Int): Array<BlockTarget?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }

    class StorageLocationTarget(val storageId: Int, val name: String, val bay: String?) :
        ScanTarget() {

        /**
         * The bay is written after a flag int: 1 followed by the string when bay is present, or 0
         * alone when bay is null, so the reader knows whether a string follows.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(storageId)
            dest.writeString(name)
            if (bay != null) {
                dest.writeInt(1)
                dest.writeString(bay)
            } else {
                dest.writeInt(0)
            }
        }

        /**
         * Reads storageId, then name (null becomes ""), then the flag. The bay string is read only
         * when the flag is non-zero, which keeps the read position in step with writeToParcel.
         */
        constructor(parcel: Parcel) : this(parcel.readInt(),
                parcel.readString() ?: "",
                (if(parcel.readInt() != 0) {
                    parcel.readString()
                } else null) )

        companion object StorageLocationCompanion {
            @JvmField val CREATOR: Parcelable.Creator<StorageLocationTarget> =
                    object : Parcelable.Creator<StorageLocationTarget> {
                override fun createFromParcel(source: Parcel): StorageLocationTarget {
                    return StorageLocationTarget(source)
                }

                override fun newArray(size: Int): Array<StorageLocationTarget?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }

    class StockItemTarget(val id: Int) : ScanTarget() {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(id)
        }

        constructor(parcel: Parcel) : this(parcel.readInt())

        companion object StockItemCompanion {
            @JvmField val CREATOR: Parcelable.Creator<StockItemTarget> =
                    object : Parcelable.Creator<StockItemTarget> {
                override fun createFromParcel(source: Parcel): StockItemTarget {
                    return StockItemTarget(source)
                }

                override fun newArray(size: Int): Array<StockItemTarget?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }

    class UnknownTarget() : ScanTarget() {

        /**
         * UnknownTarget has no fields; its CREATOR builds a new instance without reading anything,
         * which matches writing nothing here.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            // does nothing
        }

        companion object UnknownTargetCompanion {
            @JvmField val CREATOR: Parcelable.Creator<UnknownTarget> =
                    object : Parcelable.Creator<UnknownTarget> {
                override fun createFromParcel(source: Parcel): UnknownTarget {
                    return UnknownTarget()
                }

                override fun newArray(size: Int): Array<UnknownTarget?> {
                    return arrayOfNulls(size)
                }
            }

        }
    }
}
