/*
 * Drives a three-page pager for loading up wine: details, then wine composition, then creating a
 * vessel for it. WineLoadUpPage is the single list of pages. getCount returns its three entries,
 * and getItem maps a pager index to one of them and asks it for a new fragment. Positions must
 * equal declaration order because getItem indexes values() directly.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.wineLoadUpFragments.CreateVesselForWineFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.WineCompositionFragment
import com.ixrozo.norvano.fragments.wineLoadUpFragments.WineLoadUpDetailsFragment

/** pager adapter for the wine load-up operation */
class WineLoadUpPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    /**
     * enum for wine load-up pages
     */
    enum class WineLoadUpPage {
        Details,
        Composition,
        VesselTypeSelection,
        ;

        /**
         * @return page title
         */
        val title: String
            get() = when (this) {
                Details -> ResourceUtils.getString(R.string.wine_composition_fragment_details)
                Composition -> ResourceUtils.getString(R.string.wine_composition_fragment_wine_composition)
                VesselTypeSelection -> ResourceUtils.getString(R.string.create_vessel_fragment_create_vessel)
            }

        /**
         * @return position of each page in form order
         */
        val position: Int
            get() = when (this) {
                Details -> 0
                Composition -> 1
                VesselTypeSelection -> 2
            }

        /**
         * @return create fragment for each position
         */
        fun createFragment(): Fragment {
            // Each page fragment is built from its position alone, and a new instance is made on
            // every call.
            return when (this) {
                Details -> WineLoadUpDetailsFragment.newInstance(position)
                Composition -> WineCompositionFragment.newInstance(position)
                VesselTypeSelection -> CreateVesselForWineFragment.newInstance(position)
            }
        }
    }

    override fun getCount(): Int {
        return WineLoadUpPage.values().count()
    }

    override fun getItem(position: Int): Fragment {
        // Index 2 gives CreateVesselForWineFragment. An index of 3 or a negative index becomes
        // null through getOrNull and raises IllegalArgumentException.
        return WineLoadUpPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
    }
}
