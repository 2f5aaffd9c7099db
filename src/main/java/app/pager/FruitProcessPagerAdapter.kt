/*
 * Builds the pages of a fruit process flow from an ordered set of page kinds chosen by the caller.
 * The page count and each position follow the set's iteration order. getItem asks the enum value
 * at a position for a new fragment, and Parcels, Additives and Destinations also receive that
 * position. indexOfPage gives the reverse lookup, from a page kind to the position it landed at,
 * or null if the set does not include it.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.NewAdditiveFragment
import com.ixrozo.norvano.fragments.newFruitProcess.NewFruitProcessDestFragment
import com.ixrozo.norvano.fragments.newFruitProcess.NewFruitProcessFieldsFragment
import com.ixrozo.norvano.fragments.newFruitProcess.ProcessNoParcelFragment
import com.ixrozo.norvano.fragments.newFruitProcess.ProcessParcelConfirmationFragment

/**
 * A LinkedHashSet keeps insertion order and drops duplicates, so each page kind appears at most
 * once and positions follow the order pages were added.
 */
class FruitProcessPagerAdapter(fm: FragmentManager, val availablePages: LinkedHashSet<FruitProcessPage>) : MapFragmentPagerAdapter(fm) {
    /** The pages in the order the set gives them. */
    constructor(fm: FragmentManager, pages: Set<FruitProcessPage>) : this(fm, LinkedHashSet(pages))

    enum class FruitProcessPage {
        Fields,
        Parcels,
        Additives,
        Destinations,
        PlannedParcelInfo;

        // position is this page's index in the adapter. For the set {Fields, Parcels}, Parcels
        // gets 1. Fields and PlannedParcelInfo do not use it.
        fun createFragment(position: Int): Fragment {
            return when (this) {
                Fields -> NewFruitProcessFieldsFragment.newInstance()
                Parcels -> ProcessParcelConfirmationFragment.newInstance(position)
                PlannedParcelInfo -> ProcessNoParcelFragment.newInstance()
                Additives -> NewAdditiveFragment.newInstance(NewAdditiveFragment.OperationMode.WeightMode, addTabs = false, position = position)
                Destinations -> NewFruitProcessDestFragment.newInstance(shouldAddInitialGroupItems = true, pageIndex = position)
            }
        }

        fun getTitle(): String = when (this) {
            Fields -> ResourceUtils.getString(R.string.fruit_analysis)
            Parcels -> ResourceUtils.getString(R.string.parcels)
            PlannedParcelInfo -> ResourceUtils.getString(R.string.planned_parcel_info)
            Additives -> ResourceUtils.getString(R.string.additives)
            Destinations -> ResourceUtils.getString(R.string.destinations)
        }
    }

    override fun getCount(): Int = availablePages.size

    /**
     * elementAtOrNull walks the set in iteration order. A negative position, or one at or past the
     * count, yields null and so the exception. Each call creates a new fragment.
     */
    override fun getItem(position: Int): Fragment = availablePages.elementAtOrNull(position)?.createFragment(position)
            ?: throw IllegalArgumentException("There is no item configured for position: $position")

    /**
     * The public property availablePages already generates a getAvailablePages getter on the JVM,
     * so this function needs a different JVM name to avoid a clash.
     */
    @JvmName("availablePageSet")
    fun getAvailablePages() = availablePages

    /**
     * Returns the position of the specified FruitProcessPage.
     * Returns null if not available.
     */
    fun indexOfPage(page: FruitProcessPage): Int? {
        // indexOf counts in the set's iteration order and returns -1 when the page is absent; that
        // value is mapped to null below.
        val index = availablePages.indexOf(page)

        return if (index == -1) {
            null
        } else {
            index
        }
    }

}
