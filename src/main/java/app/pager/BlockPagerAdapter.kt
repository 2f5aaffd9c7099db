/*
 * Supplies the pages of a vineyard block screen to a ViewPager and records which fragments are
 * instantiated and which one is shown. createPages builds the page list and adds assessment
 * history only when the session has block assessments. getCount and getItem both rebuild that list
 * on every call. instantiateItem fills fragmentMap by position after delegating to
 * FragmentStatePagerAdapter, and setPrimaryItem records the visible fragment before delegating.
 */
package app.pager

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.model2.VineyardBlock
import com.ixrozo.norvano.SessionManager
import com.ixrozo.norvano.fragments.BlockAnalysisFragment
import com.ixrozo.norvano.fragments.BlockAssessmentHistoryFragment
import com.ixrozo.norvano.fragments.BlockBookingsFragment
import com.ixrozo.norvano.fragments.BlockDetailsFragment
import com.ixrozo.norvano.fragments.BlockParcelsFragment
import com.ixrozo.norvano.fragments.BlockSummaryFragment

/** Views pager adapter */
class BlockPagerAdapter(
    fm: FragmentManager,
    private val block: VineyardBlock,
) : FragmentStatePagerAdapter(fm) {

    /** @field primaryFragment currently visible */
    var primaryFragment: Fragment? = null
        private set

    /** @field fragmentMap mapping to positions */
    val fragmentMap = mutableMapOf<Int, Any>()

    override fun getCount(): Int {
        return createPages().count()
    }

    /** @return List of pages for the interface */
    private fun createPages(): MutableList<Fragment> {
        val pages = mutableListOf<Fragment>(
            BlockSummaryFragment.newInstance(),
            BlockAnalysisFragment.create(block),
            BlockBookingsFragment.newInstance(),
            BlockParcelsFragment.newInstance(),
            BlockDetailsFragment.newInstance(),
        )
        // Inserting at index 2 shifts bookings, parcels and details one place right. With
        // assessments there are six pages and position 2 is history; without them there are five
        // and position 2 is bookings.
        if (SessionManager.hasBlockAssessments()) {
            pages.add(2, BlockAssessmentHistoryFragment.newInstance())
        }
        return pages
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = super.instantiateItem(container, position)
        if (item is Fragment) {
            // Only fragments are recorded, and a position instantiated again overwrites its
            // earlier entry.
            fragmentMap[position] = item
        }
        return item
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        if (`object` is Fragment) {
            primaryFragment = `object`
        }
        super.setPrimaryItem(container, position, `object`)
    }

    override fun getItem(position: Int): Fragment {
        // Builds every page to return one of them; a position beyond the list's size throws
        // IndexOutOfBoundsException.
        return createPages()[position]
    }
}
