/*
 * Base pager adapter that builds pages from getItems() and keeps a SparseArray of the fragments
 * currently instantiated, added in instantiateItem and dropped in destroyItem.
 */
package app.tabs

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class SparseFragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(
    // Behavior flag: only the current fragment is resumed
    fm, 1
) {
    /**
     * Set only by subclasses in setPrimaryItem; reading activeFragment before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var _currentFragment: Fragment

    protected val fragmentsByPosition: SparseArray<Fragment> = SparseArray()

    protected abstract fun getItems(): List<Fragment>
    abstract fun getFragments(): List<Any>

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragmentsByPosition.remove(position)
        super.destroyItem(container, position, obj)
    }

    /**
     * getItems() is called again for every count and getItem, so pages line up only if it returns
     * a consistent list each time.
     */
    override fun getCount(): Int {
        return getItems().size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return (super.instantiateItem(container, position) as Fragment).also {
            fragmentsByPosition.put(position, it)
        }
    }

    override fun getItem(position: Int): Fragment {
        return getItems()[position]
    }

    val activeFragment: Fragment get() = _currentFragment

    fun getFragmentAt(position: Int): Fragment? {
        if (fragmentsByPosition.size() == 0) {
            // No fragment has been instantiated yet.
            return null
        }

        // Null also when position has no live fragment, for example after destroyItem removed it.
        return fragmentsByPosition[position]
    }
}
