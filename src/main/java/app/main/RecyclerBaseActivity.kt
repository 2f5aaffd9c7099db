/*
 * Shows a toolbar above a vertical list of MenuActionItem rows and hands each tapped row to the
 * subclass. onCreate inflates the binding and sets it as content, then calls the subclass's
 * setupViews and then initialize. Because of that order, items added to the items list in
 * setupViews are sorted by localized label and loaded into the adapter once. The list uses
 * FastAdapter with stable IDs and a divider decoration.
 */
package app.main

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.model2.MenuActionItem
import app.ui.binding.ToolbarListBinding
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getDrawableWithTint
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.getLocalizedString

/**
 * Base activity for norvano activities that show a list of items.
 */
abstract class RecyclerBaseActivity : SpotlightActivity() {

    private val rootContainer by lazy { binding.contentLayout }

    protected val appActionBar by lazy { supportActionBar }

    private val itemAdapter: ItemAdapter<MenuActionItem> = ItemAdapter()
    private val listAdapter: FastAdapter<MenuActionItem> = FastAdapter.with(itemAdapter)

    /**
     * Sorted in place and handed to the item adapter during setUpRecycler. This happens after
     * setupViews in onCreate.
     */
    protected val items: MutableList<MenuActionItem> = mutableListOf()

    private val binding: ToolbarListBinding by lazy { ToolbarListBinding.inflate(layoutInflater) }

    private fun setUpRecycler(): ModelAdapter<MenuActionItem, MenuActionItem> {
        listAdapter.setHasStableIds(true)
        binding.recyclerView.adapter = listAdapter
        // Returning false leaves the click unconsumed, so FastAdapter's other click handling still
        // runs after onItemClick.
        listAdapter.onClickListener = { _, _, item, position ->
            onItemClick(item, position)
            false
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.addItemDecoration(DividerDecoration(this))
        binding.recyclerView.setHasFixedSize(true)

        if (items.size > 1) {
            // Lists of zero or one item are already in order, so sorting is skipped. For example,
            // labels "Share", "Copy" and "Delete" end up as Copy, Delete, Share.
            items.sortWith(SortComparator())
        }

        return itemAdapter.set(items)
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar)

        appActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.arrow_back.getTintedDrawable(R.color.color5))
            setDisplayHomeAsUpEnabled(true)
            title = getLocalizedString(R.string.Action)
        }
    }

    // Orders items by the localized text of their type key
    private class SortComparator : Comparator<MenuActionItem> {
        override fun compare(first: MenuActionItem, second: MenuActionItem): Int {
            // compareValues orders a null label before any non-null one.
            return compareValues(
                getLocalizedString(first.operation.labelResId),
                getLocalizedString(second.operation.labelResId)
            )
        }
    }

    protected open fun initialize() {
        setUpToolbar()
        setUpRecycler()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
        initialize()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The activity is finished before the superclass handles up navigation.
        finish()
        return super.onSupportNavigateUp()
    }

    abstract fun setupViews()

    abstract fun onItemClick(item: MenuActionItem, position: Int)

    companion object
}
