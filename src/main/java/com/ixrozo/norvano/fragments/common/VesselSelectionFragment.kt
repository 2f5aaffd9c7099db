/*
 * Shows the host's vessels as a recycler list grouped by vessel type, with a header row followed
 * by its vessel rows, and lets the user pick vessels by tapping rows or headers, scanning a
 * barcode or, in editable mode, entering a volume. Vessel data and the view mode come from the
 * interaction listener, so list building, clicks and validation all go through it. Selection lives
 * in each VesselUnitModel's selected flag, while each header's FormFieldItem keeps a running
 * position counter compared against maxCount. Every change updates both, redraws the affected rows
 * and then calls onSelectionCleared on the listener. The host reads the result through
 * getSelectedVessels, buildPickList and isValid.
 */
package com.ixrozo.norvano.fragments.common

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.BarcodeUtils
import app.ui.binding.RecyclerBinding
import app.vessel.BlockFragment
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ListSection
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.fragments.IFieldsFormModelVesselItem
import com.ixrozo.norvano.fragments.IOperationValidator
import app.form.InputField
import app.items.TankSelectionItem
import app.items.VesselCheckItem
import app.items.VesselInfoItem
import app.main.FieldOperationValidator
import app.main.HostActivity
import main.SelectionProvider
import app.main.OperationActivity
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FormFieldItem
import operation.VesselUnit
import app.operation.VesselUnitModel
import app.operation.VesselUnitModel.VesselType
import app.tabs.MapFragmentPagerAdapter
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.ixrozo.norvano.ResourceUtils

class VesselSelectionFragment : BlockFragment(), SelectionProvider, IOperationValidator, Navigator, MapFragmentPagerAdapter.PageListener {

    /**
     * Returns an empty list when the interaction listener is missing or does not implement
     * IVesselSelectionOperationListener, so later loops simply do nothing.
     */
    private fun getVessels(): List<VesselUnitModel> = getSelectionListener()?.getVesselUnits() ?: emptyList()
    private fun getFieldOperationValidator(): FieldOperationValidator? = interactionListener as? FieldOperationValidator
    private fun getSelectionListener(): IVesselSelectionOperationListener? = interactionListener as? IVesselSelectionOperationListener


    /**
     * Read from the fragment arguments; it decides whether barrel groups get their own sections
     * and whether isValid also looks at barrels.
     */
    private var barrelGroupSelectionHeader: Boolean = false
    private var numericTitle: CharSequence? = null
    /**
     * Adapter position of the row whose volume is being edited in the numeric input screen; it
     * stays -1 until a row in editable mode has been tapped.
     */
    private var selectedIndex = -1

    private var groups: List<VesselSelectionGroup> = ArrayList()

    override fun setupContent() {
        // Headers select or clear their whole group. Vessel rows toggle directly in Uneditable
        // mode and otherwise open volume entry. Returning true marks every click as handled.
        fastAdapter.onClickListener = { v, adapter, item, pos ->
            when (item) {

                is TankSelectionItem -> onGroupHeaderClicked(pos)

                is IFieldsFormModelVesselItem -> {
                    val selectionListener = getSelectionListener()
                    if (selectionListener?.getViewType() == IVesselSelectionOperationListener.VesselViewType.Uneditable) onUneditableItemClicked(pos)
                    else onVesselItemClicked(pos)
                }

                else -> {}
            }
            true
        }

        val selectionListener = getSelectionListener()
        // The checkbox hook exists only in Editable mode, where tapping the row opens volume entry
        // and only the checkbox itself toggles the selection.
        if (selectionListener?.getViewType() == IVesselSelectionOperationListener.VesselViewType.Editable) {
            fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {

                override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                    if (viewHolder is VesselCheckItem.VesselCheckHolder) return viewHolder.checkBox
                    return null
                }

                override fun onClick(v: View, pos: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                    if (item is VesselCheckItem) toggleVessel(pos, scrollIntoView = false)
                }
            })
        }
    }


    override fun onPageSelected() {
        // Registration follows page visibility; these two calls must stay paired so the fragment
        // is not left registered once the page is hidden.
        App.addListener(this)
    }

    override fun onPageDeselected() {
        App.removeListener(this)
    }

    override fun getPaddingBottomPx(): Int {
        return 80.dpToPx()
    }

    override fun getPaddingTopPx(): Int {
        return 90
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val list: List<VesselUnitModel> = getVessels()
        // Grouping depends on barrelGroupSelectionHeader, so that argument must already have been
        // read from the bundle at this point.
        groups = VesselSelectionGroup.groupVessels(list, barrelGroupSelectionHeader, null)

        // reorder so the "current" vessel is at the beginning of the list
        for (group in groups) {
            // Finds the vessel whose name equals the listener's vessel code; -1 becomes null so
            // groups without it are left alone. The cast assumes every group item is a
            // VesselUnitModel.
            val mainVesselPosition: Int? = group.items.indexOfFirst { (it as VesselUnitModel).vessel.name == getSelectionListener()?.getVesselCode() }.takeIf { pos -> pos != -1 }
            mainVesselPosition?.let { pos ->
                (group.items.removeAt(pos) as VesselUnitModel).apply {
                    selected = true
                }.also { vesselInGroup -> group.items.add(0, vesselInGroup) }
            }

            val selectedItems: List<VesselUnitModel> = group.items.filterIsInstance<VesselUnitModel>().filter { vesselInGroup -> vesselInGroup.selected }
            val selectedCount = selectedItems.size

            // add group item
            val formFieldItem = FormFieldItem(group.getPosition(), selectedCount, group.items.size, group.heading, group.getGroupType())
            // A header row is added first and its vessel rows straight after it.
            // onGroupHeaderClicked scans forward from a header and toggleVessel scans backward to
            // one, so both depend on this layout.
            modelAdapter.add(TankSelectionItem(formFieldItem))


            val mode = getSelectionListener()
            // Without a listener only the header rows are added.
            if (mode != null) {
                if (mode.getViewType() == IVesselSelectionOperationListener.VesselViewType.Editable) {
                    for (vessel in group.items.filterIsInstance<VesselUnitModel>()) {
                        modelAdapter.add(VesselCheckItem(vessel))
                    }
                }
                else {
                    for (vessel in group.items.filterIsInstance<VesselUnitModel>()) {
                        modelAdapter.add(VesselInfoItem(vessel))
                    }
                }
            }

        }

        if ((interactionListener as? OperationActivity<*>)?.currentFragment is SelectionProvider) {
            getSelectionListener()?.onSelectionCleared()
        }
    }

    override fun initViews(binding: RecyclerBinding) {
        super.initViews(binding)
        recyclerView.let { rv ->
            rv.setPadding(rv.paddingLeft, rv.paddingTop + 10.dpToPx(), rv.paddingRight, rv.paddingBottom + 70.dpToPx())
        }

        numericTitle = arguments?.getCharSequence(NUMERIC_TITLE)

        barrelGroupSelectionHeader = arguments?.getBoolean(IS_BARREL_GROUP_SELECTION_HEADER) ?: false
    }

    // select or deselect all vessels in a group
    private fun onGroupHeaderClicked(groupHeaderModelAdapterIndex: Int) {

        val area = ArrayList<String>()
        val groupHeader: FormFieldItem = (modelAdapter.getAdapterItem(groupHeaderModelAdapterIndex) as? TankSelectionItem)?.model ?: return

        val deselect: Boolean = groupHeader.position == groupHeader.maxCount


        // The header's icon is read as a vessel id; the top-level vessel with that id follows the
        // group's new state, which is how a barrel group's own vessel tracks its barrels.
        val vesselId: Int? = groupHeader.icon?.toInt()

        if (vesselId != null) {

            val mainVessel = getVessels().firstOrNull { it.vessel.id == vesselId }
            mainVessel?.selected = !deselect
        }

        var listChanged = false
        val listSize: Int = modelAdapter.adapterItemCount

        var childCount = 0
        // Walks the rows after the header and stops at the first row that is not a vessel row,
        // normally the next header.
        for (adapterIndex in groupHeaderModelAdapterIndex + 1 until listSize) {
            val child = modelAdapter.getAdapterItem(adapterIndex)
            if (child is IFieldsFormModelVesselItem) {

                // Rows without a model are skipped and not counted, so they fall outside the
                // redraw range below.
                val vessel: VesselUnitModel = child.vesselModel ?: continue
                childCount++

                if (deselect) {
                    if (vessel.selected) {
                        vessel.selected = false
                        groupHeader.position--
                    }
                }
                else {
                    if (!vessel.selected) {

                        // Vessels the listener refuses are left unselected and collected by name
                        // for one combined dialog.
                        val selectionListener = getSelectionListener()
                        if (selectionListener != null && !selectionListener.isSelectable(vessel)) {
                            area.add(vessel.vessel.name)
                            continue
                        }

                        vessel.selected = true
                        listChanged = true
                        groupHeader.position++
                    }
                    else {
                        // already selected vessels that are no longer selectable get deselected
                        val selectionListener = getSelectionListener()
                        if (selectionListener != null && !selectionListener.isSelectable(vessel)) {
                            area.add(vessel.vessel.name)
                            vessel.selected = false
                            groupHeader.position--
                        }
                    }
                }

            }
            else break
        }

        // The validator is refreshed only when at least one vessel was newly selected.
        if (listChanged) getFieldOperationValidator()?.refresh()
        if (area.isNotEmpty()) showUnavailableDialog(area)

        // Redraws the header plus the counted child rows in one range notification.
        fastAdapter.notifyAdapterItemRangeChanged(groupHeaderModelAdapterIndex, 1 + childCount)
        getSelectionListener()?.onSelectionCleared()
    }

    private fun onUneditableItemClicked(itemPos: Int) {
        toggleVessel(itemPos, scrollIntoView = false)
    }


    /**
     * Stores the row position so onActivityResult can find the vessel when the entered value comes
     * back.
     */
    private fun onVesselItemClicked(itemPos: Int) {

        val item = fastAdapter.getItem(itemPos)
        if (item is VesselCheckItem) {
            selectedIndex = itemPos
            openNumericInput(item.model as VesselUnitModel)
        }
    }

    /**
     * With scrollIntoView set (the barcode path), an already selected vessel is only scrolled to
     * and never deselected.
     */
    private fun toggleVessel(adapterPosition: Int, scrollIntoView: Boolean) {
        val item = fastAdapter.getItem(adapterPosition)
        if (item !is IFieldsFormModelVesselItem) return

        val vessel: VesselUnitModel = item.vesselModel ?: return

        var selectedVesselGroupAdapterIndex = -1

        // Searches backward for the nearest header; if none is found the toggle is abandoned.
        for (i in adapterPosition - 1 downTo RecyclerView.NO_POSITION) {
            val tmpItem = modelAdapter.getAdapterItem(i)
            if (tmpItem is TankSelectionItem) {
                selectedVesselGroupAdapterIndex = i
                break
            }
        }

        if (selectedVesselGroupAdapterIndex == -1) {
            return
        }

        val wasVesselSelected: Boolean = vessel.selected

        val groupItem = modelAdapter.getAdapterItem(selectedVesselGroupAdapterIndex) as? TankSelectionItem ?: return


        if (scrollIntoView && wasVesselSelected) {
            smoothScrollToPosition(adapterPosition)
            return
        }
        else if (wasVesselSelected) {
            vessel.selected = !wasVesselSelected
            val group: FormFieldItem = groupItem.model
            // Checked before the counter drops: a group that was full loses its main vessel's
            // selection when one row is removed.
            val working: Boolean = (group.maxCount == group.position)
            if (working) {

                val vesselId: Int? = group.icon?.toInt()

                if (vesselId != null) {
                    val mainVessel = getVessels().firstOrNull { it.vessel.id == vesselId }
                    mainVessel?.selected = false
                }
            }
            group.position--
        }
        else {

            val selectionListener = getSelectionListener()
            // A vessel the listener refuses is not selected; the error dialog is shown instead.
            if (selectionListener != null && !selectionListener.isSelectable(vessel)) {
                showErrorDialog(); return
            }

            vessel.selected = !wasVesselSelected
            getFieldOperationValidator()?.refresh()


            val group: FormFieldItem = groupItem.model
            // Counter first, then the full check. Example: maxCount 4 and position 3 becomes 4, so
            // the main vessel identified by the header icon is also marked selected.
            group.position++
            val working: Boolean = (group.maxCount == group.position)
            if (working) {

                val vesselId: Int? = group.icon?.toInt()

                if (vesselId != null) {
                    val mainVessel = getVessels().firstOrNull { it.vessel.id == vesselId }
                    mainVessel?.selected = true
                }
            }
        }

        // Both the header, for its count, and the toggled row are redrawn.
        fastAdapter.notifyAdapterItemChanged(selectedVesselGroupAdapterIndex)
        fastAdapter.notifyAdapterItemChanged(adapterPosition)
        getSelectionListener()?.onSelectionCleared()
    }

    private fun showUnavailableDialog(list: List<String>) {
        // Unavailable names are joined with the localized comma-and-space separator into one
        // formatted message.
        val message = ResourceUtils.getHtmlString(R.string.vessels_that_unavailable_format, list.joinToString(ResourceUtils.getStringRes(R.string.comma_space)))
        activity?.let { activity ->
            val dialog = DialogHelper.createAlert(activity, ResourceUtils.getStringRes(R.string.error), message)
            dialog.show()
        }
    }

    private fun showErrorDialog() {
        activity?.let { activity ->
            val dialog = DialogHelper.createAlert(activity, ResourceUtils.getStringRes(R.string.error), ResourceUtils.getStringRes(R.string.max_selected_vessel_reached))
            dialog.show()
        }
    }

    private fun openNumericInput(currentItem: VesselUnitModel) {

        // The prompt shows the vessel's volume difference and summary, with the same postfix text
        // that onActivityResult later treats as a "take all" answer.
        val inputField =
            InputField(
                hintTitle = currentItem.getVolumeDifferenceText(),
                subCaption = currentItem.getSummary(),
                numeric = true,
                scannerName = numericTitle?.toString() ?: "",
                hasAutoClear = false,
                postfixText = ResourceUtils.getStringRes(R.string.field_format_num_A0)
            )
        inputField.defaultValue = 0.0
        inputField.multiline = false
        inputField.numeric = true
        // Entered volumes may not go below the vessel's current volume; the field starts at 0.0.
        inputField.minValue = currentItem.currentVolume

        val context = context ?: return
        val intent = NumericInputActivity.createDataFieldIntent(context, inputField)
        startActivityForResult(intent, NumericInputActivity.getLandscapeColumns())
    }

    /**
     * Only result code 100 with a "numericInputValue" extra is handled. An answer equal to the
     * postfix text (ignoring case) selects the whole current volume. Any other text is parsed, so
     * "12.5" gives 12.5 and text that is not a number gives 0.0.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != 100) return


        val inputValue: String? = data?.getStringExtra("numericInputValue")
        if (inputValue == null) return

        val vesselItem = fastAdapter.getItem(selectedIndex)
        val selectedVessel = (vesselItem as? VesselCheckItem)?.model

        if (inputValue.compareTo(ResourceUtils.getStringRes(R.string.field_format_num_A0), ignoreCase = true) == 0) {
            selectedVessel?.let { it.selectedVolume = it.currentVolume }
        } else {
            selectedVessel?.let { it.selectedVolume = inputValue.toDoubleOrNull() ?: 0.0 }
        }
        // The row is redrawn only when a row was recorded; the selection listener is notified in
        // either case.
        if (selectedIndex != -1) fastAdapter.notifyAdapterItemChanged(selectedIndex)

        getSelectionListener()?.onSelectionCleared()
    }


    /**
     * Returns predefined picklist model with selected vessels
     */
    fun buildPickList(): FieldModel {
        // Builds a pick-list field whose selected options are the selected vessels' VesselUnit
        // objects.
        val fieldModel = FieldModel(FieldType.PickList, "")
        fieldModel.fieldType = FieldType.PickList

        // prepare vessels with selected volume
        val currentVesselUnits: List<VesselUnitModel> = getSelectedVessels()
        val availableVesselUnits: MutableList<VesselUnit> = ArrayList(currentVesselUnits.size)
        for(vesselUnitModel: VesselUnitModel in currentVesselUnits) {
            // Writes the chosen volume into the shared VesselUnit as text, so 12.5 becomes "12.5";
            // this changes the unit object itself, not a copy.
            vesselUnitModel.vessel.value = vesselUnitModel.selectedVolume.toString()
            availableVesselUnits.add(vesselUnitModel.vessel)
        }

        fieldModel.selectedOptions = availableVesselUnits
        return fieldModel
    }

    override fun register(newBarcode: String, nameResolver: BarcodeNameResolver?) {
        val strippedBarcode = BarcodeUtils.trimA00(newBarcode)
        // try the stripped barcode too when it has an A00 prefix
        val stripA00 = if (BarcodeUtils.hasA00Prefix(newBarcode) && strippedBarcode.isNotEmpty()) 2 else 1

        // Runs passes 0 through stripA00. Pass 0 compares the raw scan with each vessel's barcode
        // and name; every later pass compares the prefix-stripped scan with non-empty barcodes
        // only. The first match scrolls to the row and then toggles it in scroll mode.
        listRegister@ for (i in 0..stripA00) {
            modelForeach@ for ((index, item) in modelAdapter.adapterItems.withIndex()) {
                if (item !is IFieldsFormModelVesselItem) continue@modelForeach // skip

                val vessel: VesselUnit = item.vesselModel?.vessel ?: continue@modelForeach
                // match by barcode or name
                if (i == 0) {
                    val vesselBarcode = vessel.barcode
                    val vesselName = vessel.name
                    if (vesselBarcode == newBarcode || vesselName == newBarcode) {
                        smoothScrollToPosition(index) { toggleVessel(index, scrollIntoView = true) }
                        return
                    }
                }
                else { // match by stripped barcode
                    val vesselBarcode = vessel.barcode
                    if (vesselBarcode.isNotEmpty() && vesselBarcode == strippedBarcode) {
                        smoothScrollToPosition(index) { toggleVessel(index, scrollIntoView = true) }
                        return
                    }
                }
            }
        }

        // Reached only when no pass matched; the raw scanned text is shown in the not-found alert.
        val body = ResourceUtils.getHtmlString(R.string.plain_barcode_not_fount_in_list, newBarcode)
        val alert = DialogHelper.createAlert(requireContext(), ResourceUtils.getStringRes(R.string.error), body)
        alert.show()
    }

    override fun showInvalidReviewStatus() {
        // On confirmation, asks the validator to navigate to the page number returned by
        // getErrorCount.
        activity?.let { activity ->
            DialogHelper.createConfirmDialog(activity, ResourceUtils.getStringRes(2131952903), ResourceUtils.getStringRes(2131952902)) {
                val validator = getFieldOperationValidator()
                if (validator != null) {
                    (this as? IOperationValidator)?.let { validator.navigateToPage(it.getErrorCount()) }
                }
            }.show()
        }
    }

    /**
     * Returns the page index stored by newInstance, or -1 when there are no arguments.
     */
    override fun getErrorCount(): Int = arguments?.getInt(PAGE_INDEX) ?: -1

    fun getGroups(): List<VesselSelectionGroup> {
        return groups
    }

    fun getSelectedVesselCount(): Int {
        // Counts top-level vessels only; selected barrels inside a barrel group are not included,
        // and the same applies to getSelectedVolume.
        return getVessels().filter { it.selected }.size
    }

    fun getSelectedVolume(): Double {
        return getVessels().filter { it.selected }.sumOf { it.selectedVolume }
    }

    fun getFirstVesselDescription(): String {
        return getVessels().getOrNull(0)?.description ?: ""
    }

    /**
     * Sets the counter of every header whose icon id equals vesselId to its maxCount, which the
     * toggle logic treats as a full group. Vessel flags are not changed and nothing is redrawn
     * here; resetAdapter triggers a full rebind.
     */
    fun clearSelectionForVessel(vesselId: Int) {
        for(groupItem in modelAdapter.adapterItems) {
            if (groupItem is TankSelectionItem) {
                val groupVesselId = groupItem.model?.icon?.toInt()
                if (groupVesselId != null && groupVesselId == vesselId) {
                    groupItem.model.position = groupItem.model.maxCount
                }
            }
        }
    }

    fun resetAdapter() {
        fastAdapter.notifyAdapterDataSetChanged()
    }

    /**
     * A list section for one vessel type, or for a single barrel group; position holds the barrel
     * group's own vessel id and stays null for type groups.
     */
    class VesselSelectionGroup(heading: String, private val type: VesselType) : ListSection(heading, false) {

        fun getPosition(): Int? = position

        fun getGroupType(): VesselType = type

        private var position: Int? = null

        init {
            // Flips the expanded value inherited from ListSection right at construction.
            expanded = !expanded
            this.heading =heading
        }


        companion object {

            /**
             * Keeps one section per vessel type in first-seen order through the LinkedHashMap.
             * When splitting is on, each barrel group instead gets its own section holding its
             * barrels. Example: Tank A, barrel group G, Tank B with splitting gives [Tanks(A, B),
             * G(G's barrels)]; without splitting it gives [Tanks(A, B), BarrelGroup(G)].
             */
            fun groupVessels(ungroupedList: List<VesselUnitModel>, splitBarrelGroups: Boolean, hasInterestingVessel: ((VesselUnitModel) -> Boolean)?): List<VesselSelectionGroup> {

                val typeToList: MutableMap<VesselType, VesselSelectionGroup> = LinkedHashMap()
                val groups = ArrayList<VesselSelectionGroup>()

                for (vesselInfo: VesselUnitModel in ungroupedList) {

                    // The type is normalized by converting it to its API value and back.
                    val vesselType: VesselType = VesselType.fromApiName(vesselInfo.vesselType.getApiValue())


                    if (vesselType == VesselType.BarrelGroup && splitBarrelGroups) {

                        val heading = vesselInfo.vessel.name
                        val mainVesselId = vesselInfo.vessel.id
                        val newList = VesselSelectionGroup(heading, vesselType)
                        newList.position = mainVesselId
                        newList.addItems(vesselInfo.barrels)
                        groups.add(newList)

                    }
                    else {
                        val targetList: VesselSelectionGroup? = typeToList[vesselType]
                        if (targetList != null) {
                            targetList.addItem(vesselInfo)
                            // expanded flips with every added vessel. isCollapsible is true only
                            // when the section was expanded before the flip and the predicate
                            // matches; with a null predicate it is always false.
                            targetList.isCollapsible = targetList.expanded && (hasInterestingVessel?.invoke(vesselInfo) ?: false)
                            targetList.expanded = !targetList.expanded
                        }
                        else {

                            val heading = vesselType.getLabel()
                            val newList = VesselSelectionGroup(heading, vesselType)
                            newList.addItem(vesselInfo)
                            groups.add(newList)
                            newList.isCollapsible = hasInterestingVessel?.invoke(vesselInfo) ?: false
                            typeToList[vesselType] = newList

                        }
                    }
                }
                return groups
            }
        }
    }

    /**
     * True as soon as any top-level vessel is selected or, in barrel header mode, any of its
     * barrels; an empty vessel list gives false.
     */
    override fun isValid(): Boolean {


        for(vessel: VesselUnitModel in getVessels()) {
            if (vessel.selected) {
                return true
            }

            val notFound = !barrelGroupSelectionHeader

            if (notFound) continue

            for (subVessel: VesselUnitModel in vessel.barrels) {
                if (subVessel.selected) {
                    return true
                }
            }
        }

        return false
    }

    override fun getSelectedVessels(): List<VesselUnitModel> {
        return getVessels().filter { it.selected }
    }

    companion object {
        private const val PAGE_INDEX = "PAGE_INDEX"
        private const val IS_BARREL_GROUP_SELECTION_HEADER = "IS_BARREL_GROUP_SELECTION_HEADER"
        private const val NUMERIC_TITLE = "NUMERIC_TITLE"

        /**
         * The title is stored only when one is given, so initViews then reads null and the numeric
         * prompt uses an empty scanner name.
         */
        fun newInstance(pageIndex: Int, numericTitle: CharSequence? = null, isBarrelGroupHeader: Boolean = false): VesselSelectionFragment {
            val f = VesselSelectionFragment()
            f.arguments = Bundle().apply {
                putInt(PAGE_INDEX, pageIndex)
                putBoolean(IS_BARREL_GROUP_SELECTION_HEADER, isBarrelGroupHeader)
                if (numericTitle != null) putCharSequence(NUMERIC_TITLE, numericTitle)
            }
            return f
        }
    }


}

// converts a dp value to pixels, keeping the dp value when no resources are available
private fun Int.dpToPx(): Int {
    // Example: 80 dp at a display density of 2.0 gives 160 px; the fraction is cut off by toInt.
    val resources: Resources? = App.context.resources
    return if (resources != null) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), resources.displayMetrics).toInt() else this
}
