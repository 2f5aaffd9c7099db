/*
 * Drives a fixed four-page fruit receival flow. The page count and each position come from the
 * enum's declaration order, and every getItem call builds a new fragment for the page at that
 * index. getPosition gives the index each page occupies.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.MapFragmentPagerAdapter
import com.ixrozo.norvano.fragments.newFruitReceival.BinScaleFragment
import com.ixrozo.norvano.fragments.newFruitReceival.DocketDeliveryFragment
import com.ixrozo.norvano.fragments.newFruitReceival.FruitReceivalScaleTypeInitFragment
import com.ixrozo.norvano.fragments.newFruitReceival.TruckScaleFragment

class ReceivalPagerAdapter(fm: FragmentManager) : MapFragmentPagerAdapter(fm){

    enum class ReceivalPage {
        ScaleTypeInit,
        TruckScale,
        BinScale,
        DocketDelivery;

        /**
         * BinScale and DocketDelivery are built through differently named factory methods than the
         * other two pages.
         */
        fun createFragment(): Fragment = when (this) {
            ScaleTypeInit -> FruitReceivalScaleTypeInitFragment.newInstance()
            TruckScale -> TruckScaleFragment.newInstance()
            BinScale -> BinScaleFragment.createFragment()
            DocketDelivery -> DocketDeliveryFragment.create()
        }

        /**
         * These values must stay in step with the declaration order. For example,
         * getItem(TruckScale.getPosition()), which is getItem(1), builds a TruckScaleFragment.
         */
        fun getPosition(): Int {
            return when (this) {
                ScaleTypeInit -> 0
                TruckScale -> 1
                BinScale -> 2
                DocketDelivery -> 3
            }
        }
    }

    override fun getCount() = ReceivalPage.values().size

    /**
     * Any position outside 0..3 yields null from getOrNull and then throws.
     */
    override fun getItem(position: Int): Fragment =
        ReceivalPage.values().getOrNull(position)?.createFragment()
            ?: throw IllegalArgumentException("There is no item configured for position: $position")
}
