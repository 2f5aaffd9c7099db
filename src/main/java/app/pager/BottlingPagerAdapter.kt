/*
 * Drives a two-page pager for the bottling operation: choose a source vessel, then enter bottling
 * details. BottlingPage lists the pages. getCount returns its entry count, and getItem maps a
 * pager index to an entry and builds a new fragment from it. Positions 0 and 1 must stay equal to
 * declaration order because lookup goes through values() by index.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.bottlingBulk.BottlingDetailsFragment
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment

/** pager adapter for the bottling/bulk operation */
class BottlingPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    /**
     * enum for bottling pages
     */
    enum class BottlingPage {
        VesselSelection,
        BottlingDetails,
        ;

        /**
         * @return page title
         */
        val title: String
            get() = when (this) {
                VesselSelection -> ResourceUtils.getString(R.string.title_from_vessel)
                BottlingDetails -> ResourceUtils.getString(R.string.bottling_details)
            }

        /**
         * @return position of each page in form order
         */
        val position: Int
            get() = when (this) {
                VesselSelection -> 0
                BottlingDetails -> 1
            }

        /**
         * @return create fragment for each position
         */
        fun createFragment(): Fragment {
            return when (this) {
                // The vessel picker is given the bottling action label as well as its position.
                VesselSelection -> VesselSelectionFragment.newInstance(position, ResourceUtils.getString(R.string.vessel_action_state_bottling))
                BottlingDetails -> BottlingDetailsFragment.newInstance(position)
            }
        }
    }

    override fun getCount(): Int {
        return BottlingPage.values().count()
    }

    override fun getItem(position: Int): Fragment {
        // Index 0 gives a VesselSelectionFragment and 1 a BottlingDetailsFragment. Any other
        // index, such as 2, becomes null through getOrNull and throws IllegalArgumentException.
        return BottlingPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
    }
}
