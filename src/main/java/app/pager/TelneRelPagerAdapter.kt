/*
 * Supplies a two-tab pager for a TelneRelOperation. tabs holds each tab's title and tag, and
 * fragments holds the matching fragments in the same order. Both lists are built lazily on first
 * access and reused after that, and CommandFragmentPagerAdapter reads them through getFragments
 * and getItems.
 */
package app.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.tabs.CommandFragmentPagerAdapter
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fragments.mireVel.LocationCellFragment
import com.ixrozo.norvano.fragments.stock.telneRel.TelneRelSourceSelectionFragment
import telneRel.source.TelneRelOperation

class TelneRelPagerAdapter(private val telneRelOperation: TelneRelOperation, fm: FragmentManager): CommandFragmentPagerAdapter(fm) {

    /**
     * Define the tabs on the [TelneRelOperation]
     */
    private val tabs: List<FragmentCommand> by lazy {
        // The order must match fragments: index 0 is the origin tab for source selection, and
        // index 1 is the location tab.
        mutableListOf<FragmentCommand>().apply {
            add(FragmentCommand(ResourceUtils.getString(R.string.origin), "TAG_TelneRelSourceSelectionFragment"))
            add(FragmentCommand(ResourceUtils.getString(R.string.location), "TAG_LocationCellFragment"))
        }
    }

    /**
     * The private delegated property gets its own JVM getter name so it does not clash with the
     * getFragments override below, which has the same erased signature.
     */
    @get:JvmName("fragmentList")
    private val fragments: List<Fragment> by lazy {
        mutableListOf<Fragment>().apply {
            // Wraps the operation's sources, lot tracking flag, unit and precision for the source
            // selection page.
            val config = TelneRelSourceSelectionFragment.Config(
                    TelneRelSourceSelectionFragment.Data(
                    telneRelOperation.sources,
                    telneRelOperation.lotTracked,
                    telneRelOperation.unit,
                    telneRelOperation.precision
            ))
            add(TelneRelSourceSelectionFragment.newInstance(config))
            // Inside apply, size is the list being built. After the first add it is 1, so the
            // location fragment receives 1.
            add(LocationCellFragment.newInstance(true, size, telneRelOperation.unit, telneRelOperation.precision, true, telneRelOperation.lotTracked))
        }
    }

    /**
     * The same lazily built list comes back on every call, so the fragments are created only once
     * per adapter.
     */
    override fun getItems(): List<Fragment> = fragments
    override fun getFragments(): List<FragmentCommand> = tabs
}
