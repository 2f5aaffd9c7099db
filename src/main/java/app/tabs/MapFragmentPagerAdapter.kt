/*
 * State-saving pager adapter that remembers every fragment it instantiates, keyed by position, and
 * the fragment most recently made primary, exposing both to callers.
 */
package app.tabs

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class MapFragmentPagerAdapter(
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {
    interface PageListener {
        fun onPageSelected()
        fun onPageDeselected()
    }

    /**
     * getInstantiatedFragments hands out this same mutable map, so changes made by callers show up
     * here.
     */
    private val instantiatedFragments: MutableMap<Int, Any> = mutableMapOf()
    /**
     * Null until the pager first calls setPrimaryItem with a Fragment.
     */
    private var currentFragment: Fragment? = null

    abstract override fun getCount(): Int

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return (super.instantiateItem(container, position) as Any).also {
            if (it is Fragment) {
                instantiatedFragments[position] = it
            }
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            currentFragment = obj
        }

        super.setPrimaryItem(container, position, obj)
    }

    fun getCurrentFragment(): Fragment? {
        return currentFragment
    }

    fun getInstantiatedFragments(): MutableMap<Int, Any> {
        return instantiatedFragments
    }

    companion object
}
