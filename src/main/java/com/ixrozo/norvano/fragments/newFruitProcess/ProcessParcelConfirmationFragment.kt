/*
 * Shows an extraction's parcels grouped into sections by location label, each section headed by a
 * title row. The user can set a parcel's crush weight through a numeric input screen, mark parcels
 * as manual one at a time or a whole section at once, and delete rows in edit mode. The data comes
 * from the host activity, which must be a ProductCallback. Weight, manual-flag and section changes
 * each take the total first (captureBaseline), change the model, then call saveChanges to report
 * the new and earlier totals to the host. Deletions live only in the adapter until endEditMode
 * either rebuilds the rows from the sections or writes the remaining parcels back to the
 * extraction.
 */
package com.ixrozo.norvano.fragments.newFruitProcess

import app.ui.binding.RecyclerListBinding4
import app.form.InputField
import app.form.ProductCallback
import app.items.ParcelConfirmationItem
import app.items.VesselTitleItem
import app.main.BaseFragment2
import app.main.FieldOperationValidator
import app.main.HostActivity
import app.main.SearchOverlayFragment
import app.model2.Extraction
import app.model2.SelectionSummary
import app.model2.Receival
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.appString
import com.ixrozo.norvano.fragments.IOperationValidator
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import com.mikepenz.fastadapter.GenericFastAdapter
import com.ixrozo.norvano.postWithDelay

class ProcessParcelConfirmationFragment : Fragment(), BaseFragment2, SearchOverlayFragment,
    IOperationValidator {

    // The host's edit mode: it starts it, and ends it keeping the rows or putting them back.
    override val isReady: Boolean get() = !isReadOnly
    override fun startEditing(animated: Boolean) = startEditMode(animated)
    /**
     * save=false passes isVisible=true, so pending deletions are dropped by refilling the adapter
     * from sections; save=true writes the remaining rows into the extraction.
     */
    override fun finishEditing(save: Boolean, animated: Boolean) = endEditMode(!save, animated)

    // region Companion Object
    companion object {
        // The page index stored here is what getErrorCount returns, or -1 when arguments are
        // missing.
        fun newInstance(pageIndex: Int): ProcessParcelConfirmationFragment {
            return ProcessParcelConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putInt("PAGE_INDEX", pageIndex)
                }
            }
        }
    }
    // endregion

    // region Listener
    private val interactionListener: ProductCallback?
        get() = host as? ProductCallback
    // endregion

    // region Properties
    private val processData: Extraction? get() = interactionListener?.getExtraction()

    /**
     * Without a ProductCallback host, before onAttach or after onDetach, the page counts as
     * editable.
     */
    private val isReadOnly: Boolean get() = interactionListener?.isLocked() ?: false

    /**
     * Set in onAttach and cleared in onDetach; interactionListener and processData are derived
     * from it on each access, so they become null with it.
     */
    var host: HostActivity? = null

    val isScrollReportEnabled = true

    /**
     * Running sum of vertical scroll deltas since the view was created, reported to the host on
     * each scroll.
     */
    var scrollOffset = 0

    /**
     * True between startEditMode and endEditMode; the bind listener passes it to each row, and
     * parcel taps are consumed while it holds.
     */
    private var editMode = false

    /**
     * Set when a row is deleted; endEditMode consumes it to either restore or commit the
     * deletions.
     */
    private var pendingRefresh = false

    /**
     * True for a short delay after an edit-mode switch, so rows rebound by that switch receive it
     * in setVisibilityState.
     */
    private var animating = false

    /**
     * Total amount before the latest change, sent alongside the new total to onValueChanged.
     */
    private var baselineValue = 0.0

    /**
     * Cleared only after a report reaches the host, so it stays set when processData is null.
     */
    private var savePending = false

    /**
     * Adapter position of the parcel whose weight is being entered; onActivityResult applies the
     * value to the row at that position.
     */
    private var editingIndex: Int? = null

    val appCompatActivity: AppCompatActivity
        get() = host as AppCompatActivity
    // endregion

    // region Properties - Bind
    private lateinit var recyclerView: RecyclerView

    private lateinit var fastAdapter: GenericFastAdapter

    private lateinit var modelAdapter: ModelAdapter<Any, GenericItem>

    /**
     * populateAdapter rebuilds the rows from these sections, which is how endEditMode discards
     * deletions.
     */
    private var sections: List<ListSection> = ArrayList()

    // endregion

    // region Methods
    private fun populateAdapter() {
        // Clearing first keeps repeated calls from duplicating rows. Each section becomes a title
        // followed by its parcels, e.g. sections of 3 and 2 parcels give 7 rows with titles at
        // positions 0 and 4.
        modelAdapter.clear()
        sections.forEach { section ->
            val header = SelectionSummary(null, section.heading, "", checkBoxVisible = !isReadOnly)

            modelAdapter.add(VesselTitleItem(header))
            section.items.forEach { modelAdapter.add(ParcelConfirmationItem(it as Receival)) }
        }
    }

    private fun setupFastAdapter() {
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
                super.onBindViewHolder(viewHolder, position, payloads)
                if (viewHolder is ParcelConfirmationItem.ParcelConfirmationViewHolder) {

                    // Every bind gets the current read-only, edit and animating state, so
                    // notifyAdapterDataSetChanged is enough to switch all rows.
                    viewHolder.setVisibilityState(isReadOnly, editMode, animating)
                }
            }
        }

        fastAdapter.onPreClickListener = { _, _, item, _ ->
            if (item is ParcelConfirmationItem) {
                // Returning true consumes the click, so in edit mode a parcel tap doesn't open
                // numeric input; title rows always reach onClickListener.
                editMode
            } else false
        }

        fastAdapter.onClickListener = P@{ _, _, item, position ->
            val context = context ?: return@P false

            if (item is ParcelConfirmationItem) {
                val model = item.model
                // Kept because the entered value arrives later, in onActivityResult.
                editingIndex = position

                val field = InputField(
                    model.formatCrushWeight(),
                    model.getAvailableLabel(),
                    false,
                    false,
                    false,
                    true,
                    appString(2131952065),
                    false
                )
                field.defaultValue = 0.0
                // With no minValue set, this only sets a 0.0 bound, which the assignment below
                // then replaces with the row's available weight.
                field.allowNegative = false
                // The row's available weight is the largest accepted entry (minValue is the upper bound).
                field.minValue = model.getAvailableWeight()
                field.validationUnit = model.getUnit()

                // The request code used for this launch is the one onActivityResult checks for.
                val input = NumericInputActivity.createDataFieldIntent(context, field)

                // Launch numeric input activity
                startActivityForResult(input, NumericInputActivity.getLandscapeColumns())

            } else if (item is VesselTitleItem) {

                val summary = item.model

                // The section's new state is the opposite of the title's current allSelected.
                val isSelected = !summary.allSelected

                summary.allSelected = isSelected

                fastAdapter.notifyAdapterItemChanged(position)
                // The total is captured before any isManual change, so onValueChanged receives
                // both the current total and the earlier one.
                captureBaseline()

                // Every parcel row after the title, up to the next title or the end of the list,
                // takes the title's new state.
                applyToFollowing(position + 1, isSelected)
                saveChanges()
            }

            true
        }

        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? ParcelConfirmationItem.ParcelConfirmationViewHolder)?.deleteButton
            }

            override fun onClick(view: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {

                // Counts all rows, not just one section: with 2 rows (one title, one parcel) the
                // dialog is shown, with 3 rows the parcel is removed.
                if (modelAdapter.adapterItemCount <= 2) {
                    DialogHelper.createMessageDialog(
                        view.context,
                        appString(R.string.prompt_deletion_blocked),
                        appString(R.string.msg_cannot_delete_vessel)
                    ).show()

                    return
                }

                // Only the adapter changes here; the extraction's parcels and the sections stay as
                // they were until endEditMode handles this flag.
                pendingRefresh = true

                modelAdapter.remove(position)
            }
        })

        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? ParcelConfirmationItem.ParcelConfirmationViewHolder)?.checkBox
            }

            override fun onClick(view: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                val checkBox = view as? CheckBox

                if (checkBox != null) {
                    // The box has already toggled when the click arrives, so this is the new
                    // state.
                    val isChecked = checkBox.isChecked

                    captureBaseline()

                    (item as? ParcelConfirmationItem)?.model?.setManual(isChecked)

                    propagateChecked(position, isChecked)
                    saveChanges()
                }
            }
        })
    }

    /**
     * Reports the current total, the baseline from before the change and the union parcel color
     * once per pending change.
     */
    private fun flushPendingSave() {
        if (!savePending) return

        val data = processData ?: return
        val amount = data.totalAmount
        val unionParcelColorId = data.unionParcelColorId

        interactionListener?.onValueChanged(amount, baselineValue, unionParcelColorId)

        savePending = false
    }

    private fun captureBaseline() {
        // Called before each change so baselineValue holds the total from before it; does nothing
        // without an extraction.
        processData?.let { baselineValue = it.totalAmount }
    }

    private fun applyToFollowing(fromIndex: Int, checked: Boolean) {
        val count = modelAdapter.adapterItemCount
        // Starts at 0, so the value passed with fromIndex is the number of parcel rows changed.
        var touched = 0

        for (index in fromIndex until count) {
            // Stops at the first non-parcel row, the next section's title. Example: title at 0,
            // parcels at 1 to 3, title at 4, fromIndex 1: rows 1 to 3 are set.
            val item = modelAdapter.getAdapterItem(index) as? ParcelConfirmationItem ?: break

            item.model.setManual(checked)

            touched++
        }

        fastAdapter.notifyAdapterItemRangeChanged(fromIndex, touched)
    }

    /**
     * Checking a row selects the section title only when every other parcel in the section is
     * already manual; unchecking any row clears it. Example: rows A, B, C with A and C manual;
     * checking B selects the title, but if C were not manual the forward scan returns and the
     * title stays unselected. The row at fromIndex is skipped by both scans.
     */
    private fun propagateChecked(fromIndex: Int, checked: Boolean) {
        var precedingIsTitle = false
        var titleIndex = -1

        // Look back for the section title; a differing sibling blocks checking the title
        for (index in fromIndex - 1 downTo 0) {
            val item = modelAdapter.getAdapterItem(index)

            if (item is ParcelConfirmationItem) {
                if (checked != item.model.isCrushWeightManual()) {
                    if (checked) {
                        return
                    }
                }
            }

            if (item is VesselTitleItem) {
                precedingIsTitle = true
                titleIndex = index
                break
            }
        }

        val count = modelAdapter.adapterItemCount

        // When checking, any non-manual row below ends the method; when unchecking, a differing
        // row just ends the scan.
        for (index in fromIndex + 1 until count) {
            val item = modelAdapter.getAdapterItem(index)

            if (item !is ParcelConfirmationItem) {
                break
            }

            if (checked != item.model.isCrushWeightManual()) {
                if (checked) {
                    return
                }
                break
            }
        }

        // With no title found above the row, there is nothing to update.
        if (!precedingIsTitle) return

        val title = modelAdapter.getAdapterItem(titleIndex) as? VesselTitleItem

        title?.model?.allSelected = checked

        fastAdapter.notifyAdapterItemChanged(titleIndex)
    }

    private fun createSectionList() {
        // Every parcel is read as a Receival by locationLabel; with no extraction the list is
        // empty.
        sections = processData?.parcels
            ?.let { parcelList ->
                ListSection.groupItems(
                    parcelList,
                    { it.locationLabel },
                    null
                )
            } ?: ArrayList()
    }

    private fun saveChanges() {
        savePending = true

        // Runs before flushPendingSave, so the reported unionParcelColorId is read after the
        // refresh.
        processData?.refreshUnionColor()

        flushPendingSave()
    }
    // endregion

    // region Methods - Lifecycle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter already exists from onCreateView; sections must be built before
        // populateAdapter reads them, and the first baseline is the total as loaded.
        createSectionList()

        populateAdapter()

        processData?.let { baselineValue = it.totalAmount }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // NumericInputActivity reports a confirmed value with result code 100
        if (resultCode != 100 || data == null) return

        if (requestCode == NumericInputActivity.getLandscapeColumns()) {
            // The value is passed as a string to updateCrushWeight; a missing extra or
            // editingIndex ends handling with no change.
            val kilograms = data.getStringExtra("numericInputValue") ?: return
            val index = editingIndex ?: return

            val model = (fastAdapter.getItem(index) as? ParcelConfirmationItem)?.model ?: return

            // Taken before the update so the host gets the total before and after the new weight.
            captureBaseline()
            model.updateCrushWeight(kilograms)

            fastAdapter.notifyAdapterItemChanged(index)

            saveChanges()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is ProductCallback) {
            // Any ProductCallback context is taken as the host; other contexts fail attachment
            // with the exception below.
            host = context as HostActivity

        } else {
            throw RuntimeException("$context must implement OnNewExtractionFragmentInteractionListener")
        }
    }
    // endregion

    // region Methods - Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = RecyclerListBinding4.inflate(inflater, container, false)

        recyclerView = binding.inputList

        modelAdapter = ModelAdapter { it as? GenericItem }

        fastAdapter = FastAdapter.with(listOf(modelAdapter))

        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter

        // Listeners and hooks are set before the context check, so they exist even when the method
        // returns early.
        setupFastAdapter()

        // Without a context the list gets no layout manager, decoration or scroll listener.
        val context = context ?: return binding.root

        recyclerView.apply {
            layoutManager = LinearLayoutManager(context).also { println() }

            addItemDecoration(DividerDecoration(context))
            setHasFixedSize(true)
            isNestedScrollingEnabled = false

            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Scrolling down 120 then up 40 reports 80.
                    scrollOffset += dy

                    if (isScrollReportEnabled) {
                        host?.onFragmentScrolled(this@ProcessParcelConfirmationFragment, scrollOffset)
                    }
                }
            })

        }

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        host = null
    }

    /**
     * Returns this page's index rather than a count; showInvalidReviewStatus navigates with it.
     */
    override fun getErrorCount(): Int
        = arguments?.getInt("PAGE_INDEX") ?: -1

    fun endEditMode(isVisible: Boolean, hasMovedFromOtherPage: Boolean) {
        editMode = false

        animating = true

        if (pendingRefresh) {
            pendingRefresh = false

            // isVisible=true undoes deletions by refilling from the unchanged sections; otherwise
            // the remaining parcels become the extraction's parcels and the change is reported.
            if (isVisible) {
                populateAdapter()

            } else {
                savePending = true

                // The baseline is taken before data.parcels is replaced, so the report after
                // saveChanges carries the earlier total.
                captureBaseline()

                processData?.let { data ->
                    data.parcels = modelAdapter.adapterItems.mapNotNull { adapterItem ->
                        (adapterItem as? ParcelConfirmationItem)?.model
                    }
                }

                // Sections follow the committed list, so a later populateAdapter doesn't bring
                // deleted rows back.
                createSectionList()
                saveChanges()
            }
        }

        // Rebinding every row lets them pick up editMode=false whether or not anything was
        // deleted.
        fastAdapter.notifyAdapterDataSetChanged()

        // After the delay, later binds see animating as false again.
        context?.postWithDelay(0.1f) {
            animating = false
        }
    }

    fun startEditMode(isPrimary: Boolean) {
        editMode = true

        animating = true

        fastAdapter.notifyAdapterDataSetChanged()

        context?.postWithDelay(0.1f) {
            animating = false
        }
    }

    /**
     * Invalid only when the total is exactly 0.0; with no extraction the null total compares
     * unequal and counts as valid.
     */
    override fun isValid(): Boolean = processData?.totalAmount != 0.0

    fun canEdit(): Boolean = !isReadOnly

    override fun showInvalidReviewStatus() {
        // Nothing is shown unless the host is a FieldOperationValidator; confirming navigates to
        // the index from getErrorCount, this page.
        val validator = host as? FieldOperationValidator ?: return

        DialogHelper.createConfirmationDialog(
            context = appCompatActivity,
            title = appString(R.string.menu_fruit_intake),
            body = appString(R.string.clarify_parcels_confirm),
            positiveCallback = {
                (this@ProcessParcelConfirmationFragment as? IOperationValidator)?.let {
                    validator.navigateToPage(it.getErrorCount())
                }
            }
        ).show()
    }
    // endregion
}

// The forms of the parcel and input members this page calls.
private val Any.locationLabel get() = (this as Receival).locationLabel
/**
 * The getter treats an unset minValue as -1.0, so negatives count as allowed. Setting it to false
 * adds a 0.0 lower bound only when none exists, and setting it to true changes nothing.
 */
private var InputField.allowNegative: Boolean
    get() = (minValue ?: -1.0) < 0.0
    set(value) { if (!value && minValue == null) minValue = 0.0 }
