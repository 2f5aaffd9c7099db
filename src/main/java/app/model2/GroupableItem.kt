package app.model2

import android.os.Parcelable

/**
 * A row that GroupItem.groupItems puts under a group: its key, the group's title and the
 * parcelable that becomes a member of the group.
 */
interface GroupableItem {
    fun groupKey(): String
    fun groupTitle(): String
    fun toParcelable(): Parcelable
}
