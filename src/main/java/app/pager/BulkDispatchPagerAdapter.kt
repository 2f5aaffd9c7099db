/*
 * Drives a two-page pager for bulk dispatch: pick the source vessel, then fill in dispatch
 * details. BulkDispatchPage is the page list. getCount counts its entries, and getItem resolves a
 * pager index to an entry whose createFragment makes a new fragment on each call. The position
 * values must follow declaration order because getItem indexes values() directly.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.bottlingBulk.BulkDetailsFragment
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment

/** pager adapter for the bulk dispatch/bulk operation */
class BulkDispatchPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    /**
     * enum for bulk dispatch pages
     */
    enum class BulkDispatchPage {
        VesselSelection,
        BulkDispatchDetails,
        ;

        /**
         * @return page title
         */
        val title: String
            get() = when (this) {
                VesselSelection -> ResourceUtils.getString(R.string.bulk_dispatch_title_from_vessel)
                BulkDispatchDetails -> ResourceUtils.getString(R.string.bulk_dispatch_details)
            }

        /**
         * @return position of each page in form order
         */
        val position: Int
            get() = when (this) {
                VesselSelection -> 0
                BulkDispatchDetails -> 1
            }

        /**
         * @return create fragment for each position
         */
        fun createFragment(): Fragment {
            return when (this) {
                // VesselSelectionFragment is also used by other pagers; here it gets the bulk
                // dispatch action label together with its position.
                VesselSelection -> VesselSelectionFragment.newInstance(position, ResourceUtils.getString(R.string.vessel_action_state_bulk_dispatch))
                BulkDispatchDetails -> BulkDetailsFragment.newInstance(position)
            }
        }
    }

    override fun getCount(): Int {
        return BulkDispatchPage.values().count()
    }

    override fun getItem(position: Int): Fragment {
        // Index 1 builds a BulkDetailsFragment. Indices outside 0..1 become null through getOrNull
        // and lead to an IllegalArgumentException naming the position.
        return BulkDispatchPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
    }
}
