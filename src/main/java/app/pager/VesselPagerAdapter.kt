/*
 * Provides the two pages of a vessel topping flow, one per VesselTab constant: a source vessel
 * field page and a destination vessel selection page. Both the page count and the position lookup
 * come from the enum's declaration order.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.common.VesselFieldFragment
import com.ixrozo.norvano.fragments.common.VesselSelectionFragment
import com.ixrozo.norvano.getLocalizedString

class VesselPagerAdapter(fm:FragmentManager) : MapFragmentPagerAdapter(fm){
    override fun getCount(): Int = VesselTab.values().size
    /**
     * A position maps to the enum constant with that ordinal, and any other position, such as 2 or
     * -1, throws. A new fragment is built on each call.
     */
    override fun getItem(i:Int): Fragment = VesselTab.values().getOrNull(i)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $i")

    enum class VesselTab {
        ToppingSource,
        ToppingDest;

        // Each page's fragment is given its own tab index along with its titles and prompts.
        fun createFragment() : Fragment {
            return when(this){
                ToppingSource -> VesselFieldFragment.newInstance(shouldAddInitialItems = true,
                        addItemLayoutTitle = getLocalizedString(R.string.work_order_vessel_source_title),
                        summaryTitle = R.string.work_order_vessel_source_content_description,
                        amountFieldName = getLocalizedString(R.string.vessel_name),
                        emptyVesselErrorPrompt = getLocalizedString(R.string.vessel_barcode),pagerIndex = ToppingSource.index )
                ToppingDest -> VesselSelectionFragment.newInstance(pageIndex = ToppingDest.index)
            }
        }

        fun getTitle(): String
        {
            return when(this){
            ToppingSource -> ResourceUtils.getString( R.string.work_order_source_vessel_barcode_hint)
            ToppingDest -> ResourceUtils.getString(R.string.work_order_dest_vessel_barcode_hint)
        }
    }

        // Must equal the constant's declaration position, because getItem finds tabs by that
        // position while the fragments receive this value.
        val index: Int
            get() = when(this){
                ToppingSource -> 0
                ToppingDest -> 1
            }

    }
}
