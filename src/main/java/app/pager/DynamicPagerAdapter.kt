/*
 * Backs a fragment pager with a list that callers fill through addFragment. The page count is the
 * list size, and each position maps to the fragment at the same index, in the order the fragments
 * were added.
 */
package app.pager

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter whose fragments are added dynamically.
 */
open class DynamicPagerAdapter(private val context: Context, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val fragments = mutableListOf<Fragment>()

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        // Returns the stored instance rather than building a new one. A position outside 0 until
        // size throws IndexOutOfBoundsException.
        return fragments[position]
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }
}
