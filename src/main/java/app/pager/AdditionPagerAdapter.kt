/*
 * Drives a three-step pager for the addition operation: vessel selection, additive volume entry
 * and a confirmation summary. AdditionPage is the single list of steps. getCount counts its
 * entries, and getItem maps a pager index back to an entry and asks it for a new fragment. Each
 * entry's position must equal its declaration order, because getItem looks pages up by index into
 * values().
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.NewAdditiveFragment
import com.ixrozo.norvano.fragments.additionOperationFragments.AdditionConfirmationSummaryFragment
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment

/**
 * pager adapter for the addition operation
 */
class AdditionPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    /**
     * enum for addition pages
     */
    enum class AdditionPage {
        VesselSelection,
        Additives,
        VesselConfirmation,
        ;

        /**
         * @return page title
         */
        val title: String
            get() = when (this) {
                VesselSelection -> ResourceUtils.getString(R.string.vessel_action_state_vessel)
                Additives -> ResourceUtils.getString(R.string.addition_fragment_action_volume)
                VesselConfirmation -> ResourceUtils.getString(R.string.vessel_action_state_confirmation)
            }

        /**
         * @return position of each page in form order
         */
        val position: Int
            get() = when (this) {
                VesselSelection -> 0
                Additives -> 1
                VesselConfirmation -> 2
            }

        /**
         * @return create fragment for each position
         */
        fun createFragment(): Fragment {
            // Every fragment receives its own page position. Additives is opened in VolumeMode
            // with the flag set to true.
            return when (this) {
                VesselSelection -> VesselSelectionFragment.newInstance(position)
                Additives -> NewAdditiveFragment.newInstance(
                    NewAdditiveFragment.OperationMode.VolumeMode,
                    true,
                    position,
                )
                VesselConfirmation -> AdditionConfirmationSummaryFragment.newInstance(position)
            }
        }
    }

    override fun getCount(): Int {
        return AdditionPage.values().count()
    }

    override fun getItem(position: Int): Fragment {
        // getOrNull turns an index outside 0..2, such as 3 or -1, into null, so the elvis branch
        // throws IllegalArgumentException rather than an array error. Index 1 yields a new
        // NewAdditiveFragment.
        return AdditionPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
    }
}
