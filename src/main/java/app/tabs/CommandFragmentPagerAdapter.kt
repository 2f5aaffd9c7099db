/*
 * Pager adapter whose pages are described by FragmentCommand entries with an instruction and a
 * tag; it records whichever fragment the pager makes primary before delegating to the base class.
 */
package app.tabs

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

abstract class CommandFragmentPagerAdapter(fm: FragmentManager) : SparseFragmentPagerAdapter(fm) {
    class FragmentCommand(
        val instruction: String,
        val tag: String
    )

    abstract override fun getFragments(): List<FragmentCommand>

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment) {
            _currentFragment = obj
        }

        super.setPrimaryItem(container, position, obj)
    }
}
