/*
 * Holds a block's work items split into three lists (in progress, ready and completed), plus two
 * permission flags and a units string. Instances come from parse, which reads a JSON object
 * leniently, or from CREATOR, which rebuilds one from a Parcel written by writeToParcel. The two
 * parcel paths must keep the same field order. The lists are mutable and shared with callers, so
 * clear and uncheckAll change state that every holder of a list reference sees.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable
import com.ixrozo.norvano.ParcelableItem
import org.json.JSONArray
import org.json.JSONObject

class BlockProgress private constructor(
    val inProgressItems: MutableList<SuspendedParcel>,
    val readyItems: MutableList<ReceivedParcel>,
    val completedItems: MutableList<ReceivedParcel>,
    val canEditReceived: Boolean,
    val canResumeReceived: Boolean,
    val units: String
) : ParcelableItem {

    /**
     * Empties the three lists in place rather than replacing them, so a caller holding these list
     * objects sees them empty too; the flags and units keep their values.
     */
    fun clear() {
        inProgressItems.clear();
        readyItems.clear();
        completedItems.clear();
    }

    /**
     * Resets the check state only on ready items; completed and in-progress items are not touched.
     */
    fun uncheckAll() {
        for (item in readyItems) {
            item.isChecked = false
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: three lists, then two booleans, then units.
     * A null units string becomes empty.
     */
    private constructor(parcel: Parcel) : this(
        readList(parcel, SuspendedParcel::class.java),
        readList(parcel, ReceivedParcel::class.java),
        readList(parcel, ReceivedParcel::class.java),
        parcel.readBoolean(),
        parcel.readBoolean(),
        parcel.readString() ?: ""
    ) {}

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeList(inProgressItems.toList())
        dest.writeList(readyItems.toList())
        dest.writeList(completedItems.toList())
        dest.writeBoolean(canEditReceived)
        dest.writeBoolean(canResumeReceived)
        dest.writeString(units)
    }

    companion object Parser {

        @JvmField
        val CREATOR: Parcelable.Creator<BlockProgress> = object : Parcelable.Creator<BlockProgress> {
            override fun createFromParcel(source: Parcel): BlockProgress {
                return BlockProgress(source)
            }

            override fun newArray(size: Int): Array<BlockProgress?> {
                return arrayOfNulls(size)
            }

        }

        /**
         * Fills a fresh list from the parcel using the element class's loader, so parcelled
         * elements of that type can be recreated.
         */
        private fun <T> readList(parcel: Parcel, type: Class<T>): MutableList<T> {
            val list: MutableList<T> = ArrayList()
            parcel.readList(list, type.classLoader)
            return list
        }

        /**
         * Missing or wrongly typed keys never fail here. An absent array gives an empty list, and
         * array elements that are not objects, or whose parse returns null, are skipped. For
         * example, a ready array of three entries with one bad entry yields two items.
         */
        fun parse(blockData: JSONObject): BlockProgress {
            val inProgressArray = blockData.opt("inProgressList") as? JSONArray
            val inProgressList: MutableList<SuspendedParcel> = ArrayList()
            if (inProgressArray != null) {
                for (i in 0 until inProgressArray.length()) {
                    val item = inProgressArray.optJSONObject(i)
                    if (item != null) {
                        val parsedTask = SuspendedParcel.parse(item)
                        if (parsedTask != null) {
                            inProgressList.add(parsedTask)
                        }
                    }
                }
            }

            val readyArray = blockData.opt("readyToProcessList") as? JSONArray
            val readyList: MutableList<ReceivedParcel> = ArrayList()
            if (readyArray != null) {
                for (i in 0 until readyArray.length()) {
                    val item = readyArray.optJSONObject(i)
                    if (item != null) {
                        ReceivedParcel.parse(item)?.let {
                            readyList.add(it)
                        }
                    }
                }
            }
            val completedArray = blockData.opt("completedList") as? JSONArray
            val completedList: MutableList<ReceivedParcel> = ArrayList()
            if (completedArray != null) {
                for (i in 0 until completedArray.length()) {
                    val item = completedArray.optJSONObject(i)
                    if (item != null) {
                        ReceivedParcel.parse(item)?.let {
                            completedList.add(it)
                        }
                    }
                }
            }
            // The casts are strict: a JSON string "true" is not a Boolean and gives false, and a
            // non-String units value gives an empty string.
            val canEditReceived: Boolean = blockData.opt("canEditReceived") as? Boolean ?: false
            val canResumeReceived: Boolean = blockData.opt("canResumeReceived") as? Boolean ?: false
            val units: String = blockData.opt("units") as? String ?: ""
            return BlockProgress(
                inProgressList,
                readyList,
                completedList,
                canEditReceived,
                canResumeReceived,
                units
            )
        }
    }
}
