/*
 * Drives a fixed three-page press flow: vessel selection, additives, then destination. The page
 * count and each position follow the enum's declaration order. Each page builds its fragment and
 * passes along its getMode number, which equals its position.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.NewAdditiveFragment
import com.ixrozo.norvano.fragments.common.VesselFieldFragment
import com.ixrozo.norvano.fragments.press.TransferDestinationModelFragment

class PressPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    enum class PressPage {
        PressVesselSelection,
        Addition,
        VesselDestination;

        fun createFragment(): Fragment = when (this) {
            // The title and the two messages are passed as resolved strings, but the subtitle is
            // passed as a resource id.
            PressVesselSelection -> VesselFieldFragment.newInstance(
                    true,
                    ResourceUtils.getString(R.string.press_vessels),
                    R.string.press_vessels_subtitle,
                    ResourceUtils.getString(R.string.vessel_selection_select_empty_press),
                    ResourceUtils.getString(R.string.vessel_selection_add_press),
                    PressVesselSelection.getMode())
            // Addition's mode, 1, is handed to the additive fragment as its position argument.
            Addition -> NewAdditiveFragment.newInstance(NewAdditiveFragment.OperationMode.VolumeMode, addTabs = false, position = Addition.getMode())
            VesselDestination -> TransferDestinationModelFragment.newInstance(true, VesselDestination.getMode())
        }

        fun getTitle() = when (this) {
            PressVesselSelection -> ResourceUtils.getString(R.string.vessel_selection_press_vessel_fragment_title)
            Addition -> ResourceUtils.getString(R.string.press_additives)
            VesselDestination -> ResourceUtils.getString(R.string.press_destination)
        }

        /**
         * These numbers match the declaration order, so VesselDestination gives 2, the same index
         * getItem uses for it. Reordering the enum without updating these values would separate
         * the two.
         */
        fun getMode() = when (this) {
            PressVesselSelection -> 0
            Addition -> 1
            VesselDestination -> 2
        }
    }

    override fun getCount(): Int = PressPage.values().size

    /**
     * values() is in declaration order, so position 2 builds VesselDestination's fragment. Any
     * index outside 0..2 throws.
     */
    override fun getItem(position: Int): Fragment = PressPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
}
