/*
 * Shows a form of FieldModel rows in a RecyclerView through FastAdapter and keeps each row's edits
 * written back into its model. onCreateView builds a ModelAdapter wrapped in a FastAdapter with an
 * expandable extension, then setupAdapterHooks attaches a bind listener, click listeners and event
 * hooks for toggles, picklists and +/- steppers. Subclasses fill `sections` and call
 * populateSections or reloadFields, which add a header per section followed by either a
 * collapsible group or flat field rows. Each edit changes `stringValue` in place and then calls
 * applyState, which also mirrors Metrics fields into a ClassifyFieldsContract. Editors opened
 * through `resultHolder` report back in onActivityResult, which routes by request code to the
 * callbacks that `resultHolder` holds.
 */
package com.ixrozo.norvano.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.vessel.ClassifyFieldsContract
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.ItemSource
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.R
import com.ixrozo.norvano.activity.CollapsibleSectionItem
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.LotSelectionActivity
import com.ixrozo.norvano.activity.MultiTextInputActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.RoutingActivity
import app.ui.binding.RecyclerListBinding4
import app.form.ModeFormItem
import java.lang.ref.WeakReference
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.adapters.ModelAdapter
import app.lot.LotSelectionItem
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FieldViewHolder5
import app.model2.SimpleSearchResult
import app.model2.StepsRowViewHolder
import app.model2.StepsRowViewHolder2
import app.model2.TextFieldViewHolder
import app.model2.ValidatedTextFieldViewHolder
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import com.mikepenz.fastadapter.expandable.ExpandableExtension

/**
 * Subclasses provide `hostActivity` and the contents of `sections`; every adapter-backed member is
 * usable only after onCreateView has run.
 */
abstract class AbstractFieldsFormFragment : Fragment(), LiveSearchHost, ItemSource, DividerDecoration.ViewFilter {

    /**
     * Assigned in onCreateView, so reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: RecyclerListBinding4
    protected lateinit var recyclerView: RecyclerView

    /**
     * Wraps `modelAdapter` as its only adapter, so positions it reports are positions in the whole
     * form.
     */
    protected lateinit var fastAdapter: FastAdapter<GenericItem>
    /**
     * Lets a CollapsibleSectionItem show and hide its subItems inside the same list.
     */
    private lateinit var expandableExtension: ExpandableExtension<GenericItem>


    /**
     * Holds form items in insertion order; populateSections and addFieldItem append to it, and
     * reloadFields clears it.
     */
    protected lateinit var modelAdapter: ModelAdapter<Any, GenericItem>

    /**
     * Read by populateSections in list order; the index of each section decides its header padding
     * and its negative item identifiers.
     */
    protected var sections: MutableList<ListSection> = mutableListOf()

    /**
     * Adapter position of the row last typed in or selected; set by the text callbacks and by
     * onItemSelected and onFieldSelected.
     */
    protected var focusedPosition: Int? =null

    protected lateinit var fragmentRoot: ConstraintLayout
    /**
     * Lazy because requireContext throws until the fragment is attached; its first use is in
     * onCreateView, after attachment.
     */
    protected val separator by lazy {
        DividerDecoration(
            requireContext(),
            R.drawable.list_divider
        )
    }

    /**
     * Opens the field editors and keeps the field and callbacks that onActivityResult uses when an
     * editor returns.
     */
    protected val resultHolder = FieldEditorLauncher()
    /**
     * True from onCreate with saved state until the next onResume.
     */
    private var restoring = false
    protected var pendingScrollPosition: Int? = null

    protected var headerMargin: Int? = null

    /**
     * Needs `fastAdapter` to be assigned already; onCreateView calls it right after building the
     * adapter. Registers one bind listener, two click listeners and five event hooks.
     */
    protected open fun setupAdapterHooks() {



        fastAdapter.apply {


            onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
                override fun onBindViewHolder(
                    viewHolder: RecyclerView.ViewHolder,
                    position: Int,
                    payloads: List<Any>
                ) {
                    // The default binding runs first, then bindViewHolder attaches the text-change
                    // callbacks to the freshly bound holder.
                    super.onBindViewHolder(viewHolder, position, payloads)
                    bindViewHolder(viewHolder, position, payloads)
                }
            }

            // A true result from onItemClick consumes the click before the adapter's own handling
            // and onClickListener; the `!!` throws if the adapter passes a null view or item.
            onPreClickListener = { v, _, item, position -> onRowClick(v!!, item!!, position) }
            // Runs for clicks that onItemClick did not consume; onRowClickInternal returns false,
            // so the click is never reported as consumed.
            onClickListener = { v, _, item, position -> onRowClickInternal(v, item, position) }

            // A tap on the switch itself only rebinds the row, so the shown state is redrawn from
            // the model.
            addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is StepsRowViewHolder2) viewHolder.switchView else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {
                    if (item is ModeFormItem) {
                        fastAdapter.notifyAdapterItemChanged(position)
                    }
                }
            })


            // Toggle row: flips the stored "true"/"false" value together with the switch state
            addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    if (viewHolder is StepsRowViewHolder2) {
                        // Looks up the holder's current adapter position when the switch changes,
                        // because the holder is reused for other rows and a captured position
                        // would point at the wrong item.
                        viewHolder.setOnChangedListener { holder ->
                            val holderPosition = fastAdapter.getHolderAdapterPosition(holder)
                            val boundItem = fastAdapter.getItem(holderPosition)
                            (boundItem as? ModeFormItem)?.model?.let { model ->
                                applyState(model, false)
                            }
                        }
                        // Clicks on the area around the switch go to the onClick below.
                        return viewHolder.switchContainer
                    }
                    return null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {
                    if (item is ModeFormItem) {
                        val vh = recyclerView.findViewHolderForAdapterPosition(position) as? StepsRowViewHolder2
                        if (vh != null) {
                            // Any value other than "true", including an empty string, becomes
                            // "true", and "true" becomes "false"; the view's check state is
                            // flipped to match before the row is rebound and the state applied.
                            val model = item.model as FieldModel
                            model.stringValue = if (model.stringValue == "true") "false" else "true"
                            vh.isChecked = !vh.isChecked
                            fastAdapter.notifyAdapterItemChanged(position)
                            applyState(item.model as FieldModel, false)
                        }
                    }
                }
            })


            // The picklist area opens an editor through `hostActivity` for the tapped field.
            addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is StepsRowViewHolder2) viewHolder.picklistContainer else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {
                    if (item is ModeFormItem) {
                        // findViewHolderForAdapterPosition returns null for a row that is not laid
                        // out, in which case the tap does nothing.
                        val vh = this@AbstractFieldsFormFragment.recyclerView.findViewHolderForAdapterPosition(position) as? StepsRowViewHolder2
                        if (vh != null) {
                            resultHolder.showFromActivity(
                                hostActivity, item.model, v, vh,
                                position
                            )

                        }
                    }
                }
            })




            // Stepper increment: for example "3" with maxSelections 5 becomes "4", while "5" stays
            // "5"; a maxSelections below 1 sets no upper bound.
            addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is StepsRowViewHolder) viewHolder.incButton else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {

                    if (item is ModeFormItem) {
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                                as? StepsRowViewHolder
                        if (viewHolder != null) {

                            val model = item.model as FieldModel
                            // A value that does not parse as an Int, such as "", is not
                            // incremented but reset to minSelections, or to "0" when minSelections
                            // is -1 or lower.
                            var intVal = model.stringValue.toIntOrNull()
                            val min = model.minSelections
                            val max = model.maxSelections
                            if (intVal != null) {
                                if (max >= 1 && intVal >= max)
                                    return

                                intVal++
                                model.stringValue = intVal.toString()
                            } else {
                                if (min > -1)
                                    model.stringValue = min.toString()
                                else
                                    model.stringValue = "0"
                            }

                            // Rebinds the visible holder directly instead of notifying the
                            // adapter, then applies the new value.
                            viewHolder.bind(model, true)
                            applyState(model, false)

                        }







                    }

                }
            })

            // Stepper decrement: for example "3" with minSelections 0 becomes "2" and "0" stays
            // "0"; with minSelections -1 there is no lower bound, so "0" becomes "-1".
            addEventHook(object : ClickEventHook<GenericItem>() {
                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    return if (viewHolder is StepsRowViewHolder) viewHolder.decButton else null
                }

                override fun onClick(
                    v: View,
                    position: Int,
                    fastAdapter: FastAdapter<GenericItem>,
                    item: GenericItem
                ) {


                    if (item is ModeFormItem) {
                        val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                                as? StepsRowViewHolder
                        if (viewHolder != null) {

                            val model = item.model as FieldModel
                            var intVal = model.stringValue.toIntOrNull()
                            val min = model.minSelections


                            // A non-numeric value is reset the same way as in the increment hook
                            // and is not decremented.
                            if (intVal == null) {

                                if (min > -1)
                                    model.stringValue = min.toString()
                                else
                                    model.stringValue = "0"

                                viewHolder.bind(model, true)
                                applyState(model, false)
                                return
                            }

                            if (min > -1 && intVal <= min)
                                return

                            intVal--
                            model.stringValue = intVal.toString()

                            viewHolder.bind(model, true)
                            applyState(model, false)

                        }

                    }

                }
            })

        }
    }

    /**
     * With `reload` true the whole list is rebound. For a Metrics field the first metric whose
     * name equals `fieldName` gets the field's `stringValue` as its result; nothing happens if
     * this fragment is not a ClassifyFieldsContract or no metric matches.
     */
    override fun applyState(field: FieldModel, reload: Boolean) {
        if (reload) {
            fastAdapter.notifyAdapterDataSetChanged()
        }

        if (field.fieldType == FieldType.Metrics) {
           (this as? ClassifyFieldsContract)?.metrics?.find {
               it.metric.name == field.fieldName
           }?.result = field.stringValue
        }
    }

    /**
     * Runs on every bind and replaces any earlier callback on the holder, so each text holder has
     * one callback for its current row.
     */
    protected open fun bindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {

        if (viewHolder is TextFieldViewHolder) {
            viewHolder.textChangeCallback = { editable ->

                    val currentPosition = fastAdapter.getHolderAdapterPosition(viewHolder)
                    val item = fastAdapter.getItem(currentPosition)
                    if (item is ModeFormItem) {
                        // `as FieldModel?` still throws ClassCastException if the model is a
                        // non-null value of another type.
                        val model = item.model as FieldModel?
                        if (model != null) {
                            // save the position of the last focused view before onFieldChanged
                            focusedPosition = currentPosition
                            applyState(model, false)
                        }

                    }
                }
        } else if (viewHolder is ValidatedTextFieldViewHolder) {
            viewHolder.textChangeCallback = { editable ->
                val currentPosition = fastAdapter.getHolderAdapterPosition(viewHolder)
                val item = fastAdapter.getItem(currentPosition)
                if (item is ModeFormItem) {
                    val model = item.model as FieldModel?
                    if (model != null) {
                        // save the position of the last focused view before onFieldChanged
                        focusedPosition = currentPosition
                        applyState(model, false)
                    }

                }
            }
        }
    }


    /**
     * Lets subclasses consume a click through onItemClick before the default handling.
     */
    private fun onRowClick(view: View, item: GenericItem, position: Int): Boolean {
        return onItemClick(view, item, position)
    }

    /**
     * A ModeFormItem is marked selected and its editor is opened through notifyFieldClick; any
     * other item goes to onItemSelected, where `item!!` throws if the item is null.
     */
    private fun onRowClickInternal(view: View?, item: GenericItem?, position: Int): Boolean {
        when (item) {
            is ModeFormItem -> {
                onFieldSelected(item.model as FieldModel, position)
                val viewHolder = recyclerView.getChildViewHolder(view!!)
                notifyFieldClick(this, item, view, viewHolder, position)
            }
            else -> onItemSelected(item!!, position)
        }

        // Runs after the `when`, so a section header has already passed through onItemSelected;
        // the arrow is then synced with the item's current `isExpanded` value.
        if (item is CollapsibleSectionItem) {
            val vh =
                recyclerView.findContainingViewHolder(view!!) as? CollapsibleSectionItem.CollapsibleSectionViewHolder

            vh?.updateExpandState(item.isExpanded, true)

            // keep the last sub item of an expanded section in view
            if (item.isExpanded) {
                // A section at position 4 with 3 sub items scrolls to position 7, its last sub
                // item.
                val subPos = position + item.subItems.size
                recyclerView.smoothScrollToPosition(subPos)
            }
        }

        return false
    }

    /**
     * Returning true consumes the click, so neither the adapter's handling nor onRowClickInternal
     * runs.
     */
    protected open fun onItemClick(v: View, item: GenericItem, position: Int) : Boolean {
       return false
    }

    protected open fun onItemSelected(item: GenericItem, position: Int) {
        this.focusedPosition = position
    }

    protected open fun onFieldSelected(field: FieldModel, position: Int) {
        this.focusedPosition = position
    }
    /**
     * Gives the ModelAdapter null for a model that is not itself a GenericItem.
     */
    private fun asFormItem(item: IFieldsFormModelItem): GenericItem? {
        return if (item is GenericItem) item else null
    }

    /**
     * Appends to `modelAdapter` without clearing it; reloadFields clears first. Headers get ids
     * -1000, -1001, ... and collapsible sections 0, -1, ..., kept apart from field ids because the
     * adapter uses stable ids.
     */
    protected open fun populateSections() {
        sections.forEachIndexed { index, section ->

            val topMargin = if (index == 0) 0 else 15
            // Top padding is 0 for the first section and 15 for each later one.
            modelAdapter.add(
                Header(
                    "",
                    null,
                    paddingTop = topMargin
                ).apply { identifier = -(1000L + index) }
            )
            // Sections marked expanded are wrapped in a collapsible header of compact rows; the
            // others, and a section with no heading to show on that header, are added as flat rows.
            if (section.expanded && section.heading.isNotEmpty()) {
                modelAdapter.add(
                    CollapsibleSectionItem(section.heading).apply {
                        identifier = -(0L + index)
                        // Sub items use the same id rule as addFieldItem, the hash of fieldId and
                        // fieldName concatenated; two fields with the same concatenation get the
                        // same id.
                        subItems = section.items.map { (it as FieldModel).let { field -> ModeFormItem(field, FieldViewHolder5.ViewMode.Compact).apply { identifier = (field.fieldId + field.fieldName).hashCode().toLong() } } }.toMutableList()
                    }
                )
            } else {
                // Each item is cast to FieldModel, so an item of another type throws
                // ClassCastException here.
                section.items.forEach { field ->
                    addFieldItem(field as FieldModel)
                }
            }
        }
    }

    /**
     * Passes the fragment, so the editor's result comes back through this fragment's
     * onActivityResult.
     */
    protected open fun notifyFieldClick(
        fragment: Fragment,
        fieldViewModel: ModeFormItem,
        view: View,
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        resultHolder.showFromFragment(
            fragment, fieldViewModel.model as FieldModel,
            view, viewHolder, position
        )
    }


    /**
     * Adds one compact row whose stable id is the hash of fieldId followed by fieldName.
     */
    protected open fun addFieldItem(item: FieldModel) {
        modelAdapter.add(
            ModeFormItem(item, FieldViewHolder5.ViewMode.Compact)
                .apply { identifier = (item.fieldId + item.fieldName).hashCode().toLong() }
        )
    }

    /**
     * Clearing first keeps a repopulate from duplicating every row.
     */
    protected open fun reloadFields() {
        modelAdapter.clear()
        populateSections()
    }

    /**
     * Passes the chosen result, possibly null, to the live-search callback stored in
     * `resultHolder`; nothing happens when none is set.
     */
    override fun onSearchResultSelected(item: SimpleSearchResult?) {
        resultHolder.getLiveSearchCallback()?.invoke(item)
    }

    /**
     * parentFragmentManager throws IllegalStateException when the fragment is not attached.
     */
    override val hostFragmentManager: FragmentManager? get() = parentFragmentManager

    /**
     * Only result code 100 is handled. Numeric and multi-text results yield text for
     * `textCallback`, while routing and lot results use their own callbacks and yield null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 100 is the result code the input activities report on success
        if (resultCode == 100) {

            data?.let {
                val text = when(requestCode) {
                    // The numeric editor's request code is matched against the value
                    // NumericInputActivity.getLandscapeColumns() returns; a missing extra returns
                    // from onActivityResult itself, because `let` is inline, leaving
                    // `textCallback` and the field state as they are.
                    NumericInputActivity.getLandscapeColumns() -> {
                        data.getStringExtra("numericInputValue") ?: return
                    }
                    MultiTextInputActivity.REQUEST_CODE -> {
                        data.getStringExtra("value") ?: return

                    }
                    // The routing callback gets the returned field if one is present, and is
                    // cleared in either case.
                    RoutingActivity.requestCode -> {
                       val field  = data.getParcelableExtra<FieldModel>("field")

                        field?.let {
                            resultHolder.getRoutingCallback()?.invoke(field)
                        }
                        resultHolder.setRoutingCallback(null)
                        null
                    }

                    LotSelectionActivity.REQUEST_CODE -> {

                        // The callback receives only the LotSelectionItem elements; it is cleared
                        // only for a non-empty result, so an empty result keeps it for the next
                        // selection.
                        val lotResults = data.getParcelableArrayListExtra<Parcelable>("LOT_RESULTS")
                        if(!lotResults.isNullOrEmpty()) {
                            resultHolder.getLotCallback()?.invoke(lotResults.filterIsInstance<LotSelectionItem>())
                            resultHolder.setLotCallback(null)
                        }

                        null
                    }
                    else -> {
                        null
                    }

                }

                text?.let { resultHolder.textCallback?.invoke(it) }


                // The field stored in `resultHolder` is applied with reload true, so the whole
                // list redraws with the edited value.
                resultHolder.getField()?.let { field ->
                    applyState(field, true)
                }

            }
        }
        // Cleared for every request and result code, including cancels, so a later result cannot
        // reach an earlier text callback.
        resultHolder.textCallback = null

    }

    /**
     * Used by the picklist hook to open its editor.
     */
    abstract val hostActivity: AppCompatActivity;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            restoring = true
        }
        // Registers this fragment with `resultHolder` before any editor can be opened from it.
        resultHolder.setHost(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Adapters and hooks are rebuilt on every view creation, so they never refer to a previous
        // view.
        binding = RecyclerListBinding4.inflate(inflater, container, false)

        recyclerView = binding.inputList

        fragmentRoot = binding.constraintLayout
        // The adapter only keeps items that are GenericItem; anything else maps to null.
        modelAdapter = ModelAdapter { item ->
            asFormItem(item as IFieldsFormModelItem)
        }
        fastAdapter = FastAdapter.with(listOf(modelAdapter))
        expandableExtension = ExpandableExtension(fastAdapter)
        fastAdapter.addExtension(expandableExtension)
        // RecyclerView throws IllegalStateException if stable ids are switched on after an adapter
        // has observers, so this must run before the adapter is set on the list.
        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter
        // Runs after `fastAdapter` exists, since every hook is registered on it.
        setupAdapterHooks()

        context?.let { safeContext ->
            val lm = LinearLayoutManager(safeContext)
            recyclerView.layoutManager = lm
            // The decoration reaches this fragment through a WeakReference and uses it as its view
            // filter.
            separator.setFilterRef(WeakReference(this))
            recyclerView.addItemDecoration(separator)
            recyclerView.setHasFixedSize(true)
            recyclerView.isNestedScrollingEnabled = false
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Ends the restore period begun in onCreate.
        if (restoring) {
            restoring = false
        }
    }
    /**
     * Returns true for every row view passed in.
     */
    override fun accepts(item: View): Boolean = true

    /**
     * Always 0.
     */
    fun dividerOffset(): Int = 0
}
