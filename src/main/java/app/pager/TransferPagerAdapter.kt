/*
 * Drives a two-page pager for a transfer: choose the source vessel, then the destination.
 * TransferPage lists the pages. getCount counts them, and getItem resolves a pager index through
 * values() to an entry that builds a new fragment. Each position must match declaration order for
 * that lookup to return the right page.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.fragments.press.TransferDestinationModelFragment

/**
 * pager adapter for the transfer operation
 */
class TransferPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    /**
     * enum for transfer pages
     */
    enum class TransferPage {
        VesselFrom,
        VesselTo,
        ;

        /**
         * @return page title
         */
        val title: String
            get() = when (this) {
                VesselFrom -> ResourceUtils.getString(R.string.fragment_title_from_vessel)
                VesselTo -> ResourceUtils.getString(R.string.fragment_title_to_vessel)
            }

        /**
         * @return position of each page in form order
         */
        val position: Int
            get() = when (this) {
                VesselFrom -> 0
                VesselTo -> 1
            }

        /**
         * @return create fragment for each position
         */
        fun createFragment(): Fragment {
            return when (this) {
                // The source picker gets the additive action label along with its position; the
                // destination fragment gets true and its position.
                VesselFrom -> VesselSelectionFragment.newInstance(position, ResourceUtils.getString(R.string.vessel_action_state_additive))
                VesselTo -> TransferDestinationModelFragment.newInstance(
                    true, position
                )
            }
        }
    }

    override fun getCount(): Int {
        return TransferPage.values().count()
    }

    override fun getItem(position: Int): Fragment {
        // Index 0 is the source and 1 the destination. Any other index makes getOrNull return null
        // and throws IllegalArgumentException.
        return TransferPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
    }
}
