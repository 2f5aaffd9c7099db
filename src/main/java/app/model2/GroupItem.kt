/*
 * Holds a keyed, titled group of parcelable members that can be sent through a Parcel. The
 * companion builds groups from GroupableItem lists in first-seen order, optionally sorted by
 * title. readMembers mirrors writeToParcel: two strings, a count, then that many members.
 */
package app.model2

import android.os.Parcel
import android.os.Parcelable

class GroupItem(val groupKey: String, var groupTitle: String, val members: MutableList<Parcelable>) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            readMembers(parcel)
    )

    companion object CREATOR : Parcelable.Creator<GroupItem> {
        // Reads the count written by writeToParcel, then that many entries. A member that reads
        // back as null is dropped, so the list can be shorter than what was written.
        private fun readMembers(parcel: Parcel): MutableList<Parcelable> {
            val list = mutableListOf<Parcelable>()

            val size = parcel.readInt()

            for (i in 0 until size) {
                @Suppress("DEPRECATION")
                val value: Parcelable? = parcel.readParcelable(GroupItem::class.java.classLoader)

                if (value != null) {
                    list.add(value)
                }
            }

            return list
        }

        override fun createFromParcel(parcel: Parcel): GroupItem {
            return GroupItem(parcel)
        }

        override fun newArray(size: Int): Array<GroupItem?> {
            return arrayOfNulls(size)
        }

        private class GroupTitleComparator : Comparator<GroupItem> {
            override fun compare(o1: GroupItem, o2: GroupItem): Int = compareValues(o1.groupTitle, o2.groupTitle)
        }

        // Each item scans the groups built so far, so n items over g groups cost about n*g key
        // checks. Example: keys a, b, a give two groups, a with two members then b. Each group
        // keeps the title of the first item seen with its key.
        fun groupItems(ungroupedData: List<GroupableItem>, sorted: Boolean): MutableList<GroupItem> {
            val groupItems = mutableListOf<GroupItem>()

            ungroupedData.forEach {
                val group = groupItems.indexOfFirst { g -> g.groupKey == it.groupKey() }

                if(group == -1) {
                    groupItems.add(GroupItem(it.groupKey(), it.groupTitle(), mutableListOf(it.toParcelable())))
                } else {
                    groupItems[group].members.add(it.toParcelable())
                }

            }

            // sortWith is stable, so groups with equal titles keep their first-seen order.
            if (sorted && groupItems.size > 1) {
                groupItems.sortWith(GroupTitleComparator())
            }

            return groupItems
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupItem) return false

        if (groupKey != other.groupKey) return false
        if (groupTitle != other.groupTitle) return false
        if (members != other.members) return false

        return true
    }

    override fun hashCode(): Int {
        var result = groupKey.hashCode()
        result = 31 * result + groupTitle.hashCode()
        result = 31 * result + members.hashCode()
        return result
    }

    override fun toString(): String {
        return "GroupItem(groupKey=$groupKey, groupTitle=$groupTitle, members=$members)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(groupKey)
        parcel.writeString(groupTitle)
        parcel.writeInt(members.size)
        members.forEach { parcel.writeParcelable(it, flags) }
    }
}
