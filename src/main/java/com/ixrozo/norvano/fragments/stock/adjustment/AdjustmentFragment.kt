/*
 * Lets the user count stock at each location and give reasons for differences. rows is the working
 * state: restoreConfig builds it from the grouped Config, onSaveInstanceState groups it back, and
 * loadData regroups it by building into headers and rows whenever it changes. A tap on a row's
 * amount, reason or edit icon stores that row in editingRow and opens the numeric input, the
 * reason search or the location editor. Their results return through onFragmentResult or
 * onSearchResultSelected and update that row. The host reads the outcome through
 * validateDistributions and getValidDistributions.
 */
package com.ixrozo.norvano.fragments.stock.adjustment

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.distribution.Distribution
import app.distribution.DistributionItem
import app.form.StringCallback
import app.main.HostActivity
import app.main.NorvanoBaseActivity
import app.model2.FieldModel
import app.model2.GroupItem
import app.model2.PickListItem
import app.model2.SimpleSearchResult
import app.pager.SectionHeaderItem
import app.stock.ItemQuantity
import app.stock.Unit2
import app.stock2.AdjustmentLocationModel
import app.stock2.Area
import app.ui.applyFragmentOps
import com.ixrozo.norvano.ActionButtonCell
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.AddEditDistributionActivity
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.fragments.common.NonRefreshableListFragment
import com.ixrozo.norvano.fragments.common.NorvanoBaseFragment
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.getLocalizedString
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import kotlinx.parcelize.Parcelize

/**
 * The adjust-stock page: the item's locations grouped by building, each with the amount counted
 * there and, where that differs from the expected amount, the reason. A location scanned or added
 * here starts with no stock (id -1) and can be edited again.
 */
class AdjustmentFragment :
    NonRefreshableListFragment<AdjustmentFragment.IAdjustmentFragmentListener, AdjustmentFragment.Config, AdjustmentFragment.Data>(),
    StringCallback, LiveSearchHost {

    /** The screen that hosts the page. */
    interface IAdjustmentFragmentListener

    /**
     * locations is a var so the current rows can be written back before state is saved.
     */
    @Parcelize
    data class Data(
        val isLotTracked: Boolean,
        val canAddAnother: Boolean,
        var locations: List<GroupItem>,
        val unit: Unit2,
        val itemCode: String,
        val itemId: Int
    ) : Parcelable

    @Parcelize
    data class Config(
        val data: Data,
        override val toolbarConfig: NorvanoBaseActivity.ActionBarConfig? = null,
        override val softInputMode: Int? = null
    ) : NorvanoBaseFragment.IConfigData<Data>, Parcelable {
        override fun hasActionBar() = false
    }

    private val itemAdapter = ItemAdapter<GenericItem>()
    private val fastAdapter: GenericFastAdapter = FastAdapter.with(itemAdapter)
    /**
     * Every location row on the page; loadData rebuilds the adapter's list from it.
     */
    private val rows = mutableListOf<AdjustmentLocationModel>()
    /**
     * The row that a pending input screen or search will update; null when the location editor was
     * opened to add a location.
     */
    private var editingRow: AdjustmentLocationModel? = null

    override fun restoreConfig(savedInstanceState: Bundle?) {
        super.restoreConfig(savedInstanceState)
        rows.clear()
        // Only AdjustmentLocationModel members of each group become rows.
        config.data.locations.forEach { group -> group.members.filterIsInstance<AdjustmentLocationModel>().forEach { rows.add(it) } }
    }

    override fun onRestoreState(bundle: Bundle) {}

    override fun onSaveInstanceState(outState: Bundle) {
        // Keeps the edits made since the page opened in the saved Config.
        config.data.locations = GroupItem.groupItems(rows, false)
        super.onSaveInstanceState(outState)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? = null

    override fun getPaddingTop(): Int = 0

    /**
     * Four times the padding_double_two dimension of space below the list.
     */
    override fun getPaddingBottom(): Int = resources.getDimensionPixelSize(R.dimen.padding_double_two) * 4

    override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(requireContext())

    override fun createAdapter(): GenericFastAdapter = fastAdapter

    override fun setupAdapter() {
        super.setupAdapter()
        // The request code is getLandscapeColumns(), the same value onFragmentResult matches on.
        fastAdapter.addEventHook(rowHook({ it.amountField }) { row ->
            editingRow = row
            startActivityForResult(
                NumericInputActivity.createDataFieldIntent(requireContext(), row.actualAmountField, true),
                NumericInputActivity.getLandscapeColumns()
            )
        })
        fastAdapter.addEventHook(rowHook({ it.reason }) { row ->
            editingRow = row
            openReasonSearch(row.reason)
        })
        fastAdapter.addEventHook(rowHook({ it.editIcon }) { row ->
            editingRow = row
            openDistributionEditor(AddEditDistributionActivity.Mode.Edit, row.distribution)
        })
    }

    private fun rowHook(view: (AdjustmentLocationModel.ViewHolder) -> View, onClick: (AdjustmentLocationModel) -> Unit) =
        object : ClickEventHook<GenericItem>() {
            // Only AdjustmentLocationModel holders get the hook; view picks which child view it
            // listens to.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? =
                (viewHolder as? AdjustmentLocationModel.ViewHolder)?.let(view)

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                (item as? AdjustmentLocationModel)?.let(onClick)
            }
        }

    override fun loadData() {
        val items = mutableListOf<GenericItem>()
        // Each group becomes a header whose identifier is the hash of its key, followed by its
        // rows.
        GroupItem.groupItems(rows, false).forEach { group ->
            items.add(SectionHeaderItem(group.groupTitle).apply { identifier = group.groupKey.hashCode().toLong() })
            group.members.filterIsInstance<AdjustmentLocationModel>().forEach { items.add(it) }
        }
        // The add action comes last, and only when adding is allowed.
        if (config.data.canAddAnother) {
            items.add(ActionButtonCell(getLocalizedString(R.string.distribution_add_title), R.drawable.add))
        }
        itemAdapter.set(items)
    }

    override fun onItemSelected(item: GenericItem, position: Int): Boolean {
        if (item is ActionButtonCell) {
            // Clearing editingRow makes the editor's result add a new row instead of replacing
            // one.
            editingRow = null
            openDistributionEditor(AddEditDistributionActivity.Mode.Add, null)
            return true
        }
        return false
    }

    override fun onBindItem(viewHolder: RecyclerView.ViewHolder, position: Int) {}

    override fun onFragmentResult(requestCode: Int, data: Intent) {
        val row = editingRow
        when (requestCode) {
            NumericInputActivity.getLandscapeColumns() -> row?.let {
                // A missing value clears the amount.
                it.actualAmountField.stringValue = data.getStringExtra("numericInputValue").orEmpty()
                // The reason becomes mandatory only when an amount is entered and it differs from
                // the on-hand quantity rounded to the unit's precision: if that rounds to 12,
                // entering 12 leaves the reason optional, while entering 10 requires one.
                it.reason.isMandatory = !it.actualAmountField.isEmpty &&
                    it.actualAmountField.decimalNumber !=
                    formatNumberWithRounding(it.distribution.quantity.onHand, it.distribution.unit.precision).toDouble()
                it.updateErrorStates()
                fastAdapter.notifyAdapterItemChanged(fastAdapter.getPosition(it))
            }
            DISTRIBUTION_REQUEST -> {
                // A result without distribution data is ignored.
                val result = data.getParcelableExtra<AddEditDistributionActivity.Data>("DISTRIBUTION_DATA") ?: return
                val fields = result.fields.filterIsInstance<FieldModel>()
                // Fields are found by the localized labels that openDistributionEditor gave them.
                fun value(name: Int) = fields.firstOrNull { it.fieldName == getLocalizedString(name) }
                // Without both a building and a storage area, nothing changes.
                val building = value(R.string.distribution_storage_area)?.searchResult ?: return
                val area = value(R.string.distribution_new_lot)?.searchResult ?: return
                // A blank bay counts as none.
                val bay = value(R.string.distribution_new_volume)?.stringValue?.takeIf { it.isNotBlank() }
                val lot = fields.firstOrNull { it.dataType == LiveSearchFragment.LiveSearchType.StockItemBatch.value }?.searchResult
                // The edited row is replaced only in Edit mode; in Add mode a new row is appended.
                addOrUpdate(row?.takeIf { result.mode == AddEditDistributionActivity.Mode.Edit }, building, area, bay, lot)
            }
        }
    }

    /** A scanned area: its row when the item is there, else a new location there when allowed. */
    override fun onSelected(area: Area, label: String?, value: String) {
        // Matches on area id, and also on bay when the scan brought a label.
        val existing = rows.firstOrNull { it.distribution.storageArea.id == area.id && (label == null || it.distribution.bay == label) }
        if (existing != null) {
            requireRecyclerView().smoothScrollToPosition(fastAdapter.getPosition(existing))
        } else if (config.data.canAddAnother) {
            // The building result carries the WineryBuilding type string as its data type.
            addOrUpdate(null, SimpleSearchResult(area.building.id, area.building.name, "WineryBuilding", ""),
                SimpleSearchResult(area.id, area.name, LiveSearchFragment.LiveSearchType.StorageArea.value, ""), label, null)
        }
    }

    private fun addOrUpdate(row: AdjustmentLocationModel?, building: SimpleSearchResult, area: SimpleSearchResult, bay: String?, lot: SimpleSearchResult?) {
        val data = config.data
        // Every added or edited location is built fresh, with id -1 and zero quantities.
        val distribution = Distribution(
            id = -1,
            distributionItem = DistributionItem(data.itemId, data.itemCode, data.itemCode, null),
            building = PickListItem(building.id, building.name),
            lot = lot?.let { PickListItem(it.id, it.name, code = it.name) },
            storageArea = PickListItem(area.id, area.name),
            bay = bay,
            quantity = ItemQuantity(0.0, 0.0, 0.0, 0.0),
            taxState = null,
            unit = data.unit,
            virtual = false,
            isItemSelected = false,
            selectedAmount = null
        )
        // If no model can be made, the rows stay as they were.
        val model = AdjustmentLocationModel.create(distribution, data.isLotTracked) ?: return
        if (row != null) {
            // Replacing keeps the amount and reason already entered for the old row.
            model.actualAmountField.stringValue = row.actualAmountField.stringValue
            model.reason = row.reason
            rows[rows.indexOf(row)] = model
        } else {
            rows.add(model)
        }
        loadData()
        // getPosition gives -1 for an item the adapter lacks, so the scroll target is clamped to
        // 0.
        requireRecyclerView().smoothScrollToPosition(fastAdapter.getPosition(model).coerceAtLeast(0))
    }

    /** Fields of the location editor: building, storage area, bay and, for lot-tracked items, the lot. */
    private fun openDistributionEditor(mode: AddEditDistributionActivity.Mode, distribution: Distribution?) {
        // In Add mode only the building field is sent, plus the lot field for lot-tracked items;
        // in Edit mode the fields are filled from the distribution, adding storage area and bay.
        val building = FieldModel.createLiveSearch(getLocalizedString(R.string.distribution_storage_area),
            LiveSearchFragment.LiveSearchType.WineryBuilding.value, false)
        val fields = arrayListOf<Parcelable>(building)
        distribution?.let { d ->
            building.searchResult = SimpleSearchResult(d.building.id, d.building.name, building.dataType, "")
            fields.add(FieldModel.createLiveSearch(getLocalizedString(R.string.distribution_new_lot),
                LiveSearchFragment.LiveSearchType.StorageArea.value, true).apply {
                groupKeyRawText = ""
                searchResult = SimpleSearchResult(d.storageArea.id, d.storageArea.name, dataType, "")
            })
            fields.add(FieldModel.createTextField(getLocalizedString(R.string.distribution_new_volume)).apply {
                groupKeyRawText = ""
                stringValue = d.bay.orEmpty()
            })
        }
        if (config.data.isLotTracked) {
            fields.add(FieldModel.createLiveSearch(getLocalizedString(R.string.field_hint_lot_number),
                LiveSearchFragment.LiveSearchType.StockItemBatch.value, false).apply {
                distribution?.lot?.let { searchResult = SimpleSearchResult(it.id, it.name, dataType, "") }
            })
        }
        val intent = AddEditDistributionActivity.createIntent(requireContext(),
            AddEditDistributionActivity.Data(fields, mode, config.data.itemId))
        startActivityForResult(intent, DISTRIBUTION_REQUEST)
    }

    private fun openReasonSearch(field: FieldModel) {
        // Opens only when the activity is a HostActivity with an overlay; otherwise the tap does
        // nothing.
        val container = (activity as? HostActivity)?.getOverlayViewGroup() ?: return
        requireActivity().supportFragmentManager.applyFragmentOps {
            // Tagged so onSearchResultSelected can find the search and close it.
            add(container.id, LiveSearchFragment.create(field, null), SEARCH_TAG)
        }
    }

    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        val search = requireActivity().supportFragmentManager.findFragmentByTag(SEARCH_TAG) as? LiveSearchFragment
        // The search is removed only after its close animation ends.
        search?.animateClose { requireActivity().supportFragmentManager.applyFragmentOps { remove(search) } }
        val row = editingRow ?: return
        // A null result clears the reason.
        row.reason.searchResult = item
        row.updateErrorStates()
        fastAdapter.notifyAdapterItemChanged(fastAdapter.getPosition(row))
    }

    override val hostFragmentManager: FragmentManager? get() = activity?.supportFragmentManager
    override val searchContainer: ViewGroup? get() = (activity as? HostActivity)?.getOverlayViewGroup()
    override val searchLayoutId: Int get() = 0

    /** Whether any location has an amount entered. */
    fun wasDistributionEdited(): Boolean = rows.any { !it.actualAmountField.isEmpty }

    /**
     * Marks the fields that are missing: at least one amount, and a reason wherever an amount
     * differs from the expected one.
     */
    fun validateDistributions(): Boolean {
        rows.forEach {
            // While no row has an amount, every amount field is mandatory so each shows an error;
            // once any row has one, none is.
            it.actualAmountField.isMandatory = !wasDistributionEdited()
            it.updateErrorStates()
        }
        fastAdapter.notifyAdapterDataSetChanged()
        // True only with at least one amount entered and every row's fields valid.
        return wasDistributionEdited() && rows.all { it.hasValidFields() }
    }

    /** The locations that have a counted amount. */
    fun getValidDistributions(): List<AdjustmentLocationModel> = rows.filter { it.actualAmountField.decimalNumber != null }

    companion object {
        private const val DISTRIBUTION_REQUEST = 1401
        private const val SEARCH_TAG = "AdjustmentReasonSearch"

        fun newInstance(config: Config) = AdjustmentFragment().apply {
            arguments = Bundle().apply { putParcelable("FRAGMENT_CONFIG", config) }
        }
    }
}
