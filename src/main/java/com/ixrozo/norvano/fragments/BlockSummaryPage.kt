package com.ixrozo.norvano.fragments

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.model2.FieldModel
import app.model2.SimpleSearchResult
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.RecyclerHost
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.SamplingView

/**
 * The block summary page under the names it gives its parts; each interface it stands for reads
 * them under its own names (the list and its scroll offset for the host's paging, the host's
 * fragment manager and overlay for the tag search, field edits for the field editor).
 */
interface BlockSummaryPage : RecyclerHost, LiveSearchHost, ItemSource, RecyclerItemListener {
    var samplingView: SamplingView?
    var scrollOffset: Int
    val recyclerViewTopY: Int
    val pagingEnabled: Boolean
    val recyclerViewForPaging: RecyclerView
    val fragmentManagerForLiveSearch: FragmentManager?
    val cellCount: Int
    val samplingViewGroup: ViewGroup?

    fun onLiveSearchResult(result: SimpleSearchResult?)

    fun onFieldChanged(field: FieldModel, isTextual: Boolean)

    fun styleActionBar()

    override fun getRecyclerView(): RecyclerView = recyclerViewForPaging

    /** The host carries the scroll offset over between pages as their column count. */
    override fun getColumnCount(): Int = scrollOffset

    override fun getItemCount2(): Int = cellCount

    override val hostFragmentManager: FragmentManager? get() = fragmentManagerForLiveSearch

    override val searchContainer: ViewGroup? get() = samplingViewGroup

    /** The top of the list: an anchor above it is moved down to it. */
    override val searchLayoutId: Int get() = recyclerViewTopY

    override fun onSearchResultSelected(item: SimpleSearchResult?) = onLiveSearchResult(item)

    override fun applyState(fieldModel: FieldModel, value: Boolean) = onFieldChanged(fieldModel, value)
}
