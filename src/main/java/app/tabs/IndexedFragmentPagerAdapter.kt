/*
 * Pager adapter whose pages are described by TabIcon values, an active and an idle icon plus an
 * indicator flag, and which tracks a selected index as the pager changes its primary fragment.
 */
package app.tabs

import android.os.Parcel
import android.os.Parcelable
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class IndexedFragmentPagerAdapter(fm: FragmentManager) : SparseFragmentPagerAdapter(fm) {
    data class TabIcon(val activeIcon: Int, val idleIcon: Int, var shouldShowIndicator: Boolean = false) :
        Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in the same order createFromParcel reads them back, and the Boolean
         * travels as 1 or 0.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(activeIcon)
            out.writeInt(idleIcon)
            out.writeInt(if (shouldShowIndicator) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<TabIcon> {
            override fun createFromParcel(parcel: Parcel): TabIcon {
                return TabIcon(parcel.readInt(), parcel.readInt(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<TabIcon?> {
                return arrayOfNulls(size)
            }
        }
    }

    abstract override fun getFragments(): List<TabIcon>

    private var _selectedIndex: Int? = null
    val selectedIndex: Int? get() = _selectedIndex

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            // On the first primary-item call the index is the given position; after that it is the
            // slot in fragmentsByPosition holding the previously current fragment, or -1 if that
            // fragment is no longer stored.
            _selectedIndex = if (_selectedIndex == null) {
                position
            } else {
                fragmentsByPosition.indexOfValue(_currentFragment)
            }

            _currentFragment = obj
        }

        super.setPrimaryItem(container, position, obj)
    }
}
