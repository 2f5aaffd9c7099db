/*
 * Pages a vessel selection and a location selection, or only the location selection. Both tabs
 * appear when barrelCount or locationCount is above 1. Otherwise a single location page is shown.
 * For example, 1 barrel and 3 locations give two pages, while 1 barrel and 1 location give one.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment

class VesselLocationPagerAdapter(private val barrelCount: Int, private val locationCount: Int, fm: FragmentManager) : MapFragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        // Only the location page is shown unless there are several barrels or locations
        return if (barrelCount > 1 || locationCount > 1) {
            // This is two pages, one per PagePosition value.
            PagePosition.values().size
        } else {
            1
        }
    }

    override fun getItem(position: Int): Fragment {
        if (barrelCount > 1 || locationCount > 1) {
            // In tabbed mode, position 1 builds LocationPage with mode 1. The single-page branch
            // below instead passes 0 to the location fragment.
            return PagePosition.values().getOrNull(position)?.createFragment()
                    ?: throw IllegalArgumentException("There is no item configured for position: $position")
        } else {
            // Without several barrels or locations, don't show the tabs and go straight to location selection
            return LocationCellFragment.newInstance(true, 0)
        }
    }

    enum class PagePosition {
        BarrelSelectionPage,
        LocationPage;

        fun createFragment(): Fragment = when (this) {
            BarrelSelectionPage -> VesselSelectionFragment.newInstance(getMode(), isBarrelGroupHeader = true)
            LocationPage -> LocationCellFragment.newInstance(true, getMode())
        }

        fun getTitle() = when (this) {
            BarrelSelectionPage -> ResourceUtils.getString(R.string.vessel)
            LocationPage -> ResourceUtils.getString(R.string.barrel_location)
        }

        /**
         * These values equal the declaration order, so each page's mode is also its tab position.
         */
        fun getMode() = when (this) {
            BarrelSelectionPage -> 0
            LocationPage -> 1
        }
    }
}
