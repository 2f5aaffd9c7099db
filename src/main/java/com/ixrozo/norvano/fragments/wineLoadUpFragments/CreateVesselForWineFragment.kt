/*
 * Shows, as one editable list page, the vessels chosen for a wine load-up, split into a tank group
 * and a group of barrels, kegs and glasses, each with a capacity summary row. The adapter holds
 * the tank capacity row at position 0, then the tank rows, a spacer header, the second capacity
 * row and its vessel rows, and many index sums below rely on that layout. Vessels arrive from the
 * live search or, through onActivityResult, from the add-tank and add-barrel activities. Volumes
 * are typed in the numeric keypad activity for the row remembered in selectedIndex. While the host
 * is in editing mode, clicks are blocked and both groups are copied, then restored or kept when
 * editing ends and the list is rebuilt.
 */
package com.ixrozo.norvano.fragments.wineLoadUpFragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RecyclerBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.FieldEditorLauncher
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.activity.AddBarrelKegGlassActivity
import com.ixrozo.norvano.activity.ListDataView
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.WineLoadUpAddTankActivity
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.fragments.IOperationValidator
import app.form.InputField
import app.items.CapacityItem
import app.items.StatusItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.ixrozo.norvano.showPickerDialog
import app.loadup.VesselEntry
import app.loadup.VesselGroup
import main.EditingCallbacks
import app.main.FieldOperationValidator
import app.model2.FieldConfig
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.FillStateField
import app.model2.ItemTag
import app.model2.PickListItem
import app.model2.SimpleSearchResult
import app.operation.VesselUnitModel
import org.json.JSONObject
import com.mikepenz.fastadapter.listeners.ClickEventHook
import app.vessel.BlockFragment
import com.ixrozo.norvano.ViewEffectsUtils

/**
 * Acts as the live-search host for vessel lookups, which arrive in onSearchResultSelected, and as
 * the page validator that asks for at least one vessel in either group.
 */
class CreateVesselForWineFragment: BlockFragment(), EditingCallbacks, LiveSearchHost, IOperationValidator {
    override val editable = true

    /**
     * Null when the host is not a ListDataView; every repository lookup below then falls back to a
     * null unit or an empty list.
     */
    private val parentActivity: ListDataView?
        get() = interactionListener as? ListDataView

    /**
     * Built on first access, so the volume unit is read from the repository only once; if no host
     * is attached at that moment, the group keeps a null unit.
     */
    private val tankSummary by lazy {
        VesselGroup(
            R.drawable.ic_tank,
            VesselGroup.VesselType.Tank,
            volumeUnit = parentActivity?.repository?.volumeUnit
        )

    }
    private val otherSummary by lazy {
        VesselGroup(
            R.drawable.ic_barrel,
            VesselGroup.VesselType.BarrelKeyGlass,
            volumeUnit = parentActivity?.repository?.volumeUnit
        )
    }
    /**
     * Copies of both groups taken in onEditingStarted and emptied after each onEditingFinished, so
     * one editing session never adds to the previous session's copy.
     */
    private val savedTanks = ArrayList<VesselEntry>()
    private val savedOthers = ArrayList<VesselEntry>()

    private val fieldHandler by lazy { FieldEditorLauncher() }

    /**
     * True between onEditingStarted and onEditingFinished; onItemClick ignores taps while it is
     * set.
     */
    private var readOnly = false

    /**
     * Adapter position of the last tapped vessel row; refreshSearch and the keypad result both
     * look up the row at this position.
     */
    private var selectedIndex: Int? = null

    /**
     * Shared by the add-tank and add-barrel flows started from onSearchResultSelected.
     */
    private val pickListConfig = FieldConfig(FieldConfig.AddAnotherMode.Conditionally,
        FieldConfig.OakFieldType.PickList,
        FieldConfig.QrCodeMode.NonQRCodeMode)

    /**
     * Converts 55 dp to pixels with the display density and truncates, e.g. 55 × 2.625 = 144.375
     * gives 144; without resources the raw 55 is returned.
     */
    override fun getPaddingTopPx(): Int {
        val resources = App.compositionRoot.resources
        if (resources != null) {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 55f,
                resources.displayMetrics
            ).toInt()
        } else return 55
    }

    /**
     * Same conversion for 80 dp, e.g. 80 × 2.625 = 210 px, with the raw 80 when there are no
     * resources.
     */
    override fun getPaddingBottomPx(): Int {
        val resources = App.compositionRoot.resources
        if (resources != null) {
            return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 80f,
                resources.displayMetrics
            ).toInt()
        } else return 80
    }

    companion object {
        /**
         * Read once when the companion is initialised; both become -1 if resources are not
         * available then. onActivityResult matches request codes against these values.
         */
        private val ADD_TANK_REQUEST_CODE = App.compositionRoot.resources?.getInteger(R.integer.request_add_tank) ?: -1
        private val ADD_BARREL_REQUEST_CODE = App.compositionRoot.resources?.getInteger(R.integer.request_add_barrel) ?: -1
        /**
         * The index stored under PAGE_INDEX is what getErrorCount later reports.
         */
        fun newInstance(index: Int): CreateVesselForWineFragment {
            val fragment = CreateVesselForWineFragment()
            val args = Bundle().apply {
                putInt("PAGE_INDEX", index)
            }
            fragment.arguments = args
            return fragment
        }
    }

    override fun initViews(binding: RecyclerBinding) {
        super.initViews(binding)
        // The form is filled right after the base class has set up the binding, so the rows exist
        // before any click can reach them.
        rebuildForm()
    }

    override fun setupContent() {
        // Row taps go to onItemClick; the event hook below handles the two buttons inside vessel
        // rows on its own.
        fastAdapter.onClickListener = { _, _, item, position ->
            onItemClick(item, position)
        }

        fastAdapter.addEventHook(object : ClickEventHook<IItem<*>>(){

            // Only vessel rows get the hook, on their edit icon and status button; any other
            // holder binds no views, so capacity and header rows never reach onClick.
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View> {
                return if(viewHolder is StatusItem.StatusHolder){
                    listOfNotNull(viewHolder.editIcon, viewHolder.statusButton)
                }else{
                    arrayListOf<View>()
                }
            }


            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*>>, item: IItem<*>) {
                if (item is StatusItem) {
                    // Stored so that refreshSearch, called from the picker's custom option, opens
                    // the keypad for this row.
                    selectedIndex = position
                    val tag = item.model

                    if (v.id == R.id.imageView) {
                        // Tapping the edit icon (imageView) removes the entry. The adapter row goes first, then the
                        // tag is removed from its group so the capacity totals match.
                        mModelAdapter.remove(position)

                        //check which list the entry is for and remove it
                        if (tag.getVesselType() == VesselUnitModel.VesselType.Tank) {
                            tankSummary.vessels.remove(tag)
                        } else {
                            otherSummary.vessels.remove(tag)
                        }

                        // Both capacity rows are redrawn, and the second one's position is read
                        // after the removal, e.g. with 2 tanks left it sits at 2 + 2 = 4 (capacity
                        // row, two tanks, header).
                        fastAdapter.notifyAdapterItemChanged(0)
                        fastAdapter.notifyAdapterItemChanged(tankSummary.vessels.size + 2)

                    } else {
                        // The fill types feed the picker; with no host or repository the picker
                        // has no options.
                        val list: List<PickListItem> =
                            parentActivity?.repository?.barrelFillTypes ?: emptyList()

                        // The current first selection is preselected by name, and indexOfFirst
                        // gives -1 when it is missing or not in the list. The dialog cannot be
                        // cancelled: it ends with a list pick, typed custom text, or the custom
                        // option, which closes it, clears the selections and opens the keypad for
                        // this row.
                        val dialog = DialogHelper.DialogBuilder.showPickerDialog(context!!, ViewEffectsUtils.getString(
                            R.string.label_pick_wine,
                            tag.getVesselType().name), list.map { it.name }.toTypedArray(), list.indexOfFirst { it.name == tag.getSelections().firstOrNull()?.name }, tag.getSelections().firstOrNull(),
                            { (dialogResult, newCustom) ->

                                if(dialogResult != -1 ) {
                                    val selection = list[dialogResult]
                                    tag.setSelections(listOf(selection))

                                    // The new volume is the fill type's volumeFactor times the
                                    // original capacity, e.g. a factor of "0.9" on 225 gives
                                    // 202.5; a missing or non-numeric factor counts as 1.0 and
                                    // restores the original capacity.
                                    tag.setVolume(((tag.getSelections().firstOrNull()?.additionalDetails?.get("volumeFactor") as String?)?.toDoubleOrNull()
                                        ?: 1.0) * tag.getOriginalVolume())

                                    notifyItemsChanged(position)
                                }else{
                                    // With no list pick, typed text becomes a selection built from
                                    // a JSON object holding only a name; the volume stays as it
                                    // was and no row is redrawn.
                                    if (newCustom.isNotEmpty()) {
                                        tag.setSelections(listOf(PickListItem(JSONObject(mapOf("name" to newCustom)))))
                                    }
                                }
                            },
                            cancelable = false,
                            onCustomOption = {
                                it.dismiss()

                                tag.setSelections(emptyList())
                                refreshSearch()
                            },
                            allowCustomOption = true)

                        dialog.show()


                    }
                }
            }
        })
    }

    /**
     * Rebuilds every row from the two groups in the fixed order: tank capacity, tanks, spacer
     * header, other capacity, others. Each vessel is marked not complete on the way, which undoes
     * the completed state set in onEditingStarted.
     */
    private fun rebuildForm(){
        mModelAdapter.clear()

        mModelAdapter.add(CapacityItem(tankSummary))

        tankSummary.vessels.forEach { tag ->
            tag.setComplete(false)
            mModelAdapter.add(StatusItem(tag))
        }

        mModelAdapter.add(Header("", height = 15).withId(-2000L) as IFieldsFormModelItem)

        mModelAdapter.add(CapacityItem(otherSummary))

        otherSummary.vessels.forEach { tag ->
            tag.setComplete(false)
            mModelAdapter.add(StatusItem(tag))
        }
    }

    /**
     * FastAdapter's listener hands over a plain IItem, and the cast assumes every row in this
     * adapter is a form model item.
     */
    private fun onItemClick(item: IItem<*>, index: Int): Boolean = onItemClick(item as IFieldsFormModelItem, index)

    /**
     * A capacity row opens the live-search editor for its group with the row position. A tank row
     * opens the keypad at once, while other vessel rows only record their position. Returning
     * false leaves every click unconsumed.
     */
    private fun onItemClick(item: IFieldsFormModelItem, index: Int): Boolean{
        if(readOnly){
            return false
        }

        if (item is CapacityItem) {
            // Only two search models exist: one for tanks, and one Barrel model for the whole
            // second group, whatever mix of barrels, kegs and glasses it holds.
            val model = if (item.model.getVesselType() == VesselGroup.VesselType.Tank) {
                FieldModel(FieldType.LiveSearch,
                    ViewEffectsUtils.getString(R.string.tag_tank),
                    listOf(ItemTag.Creatable, ItemTag.Nullable, ItemTag.Barcodable),
                    "Tank")
            } else {
                FieldModel(FieldType.LiveSearch,
                    ViewEffectsUtils.getString(R.string.tag_barrel),
                    listOf(ItemTag.Creatable, ItemTag.Nullable, ItemTag.Barcodable),
                    "Barrel")
            }

            fieldHandler.showFromFragment(
                this,
                model,
            null,
            null,
            index)
        } else if (item is StatusItem) {
            selectedIndex = index

            if (item.model.getVesselType() == VesselUnitModel.VesselType.Tank) refreshSearch()
        }

        return false
    }

    /**
     * Sorts a vessel into a group by type: tanks go to the first group, barrels, kegs and glasses
     * to the second; any other type is dropped without a row.
     */
    private fun addVessel(vessel: VesselEntry) {

        when (vessel.getVesselType()) {
            VesselUnitModel.VesselType.Tank -> addToTankSummary(vessel)
            VesselUnitModel.VesselType.Barrel -> addToOtherSummary(vessel)
            VesselUnitModel.VesselType.Keg -> addToOtherSummary(vessel)
            VesselUnitModel.VesselType.Glass -> addToOtherSummary(vessel)
            else -> {}
        }
    }

    /**
     * The tag goes to the end of the group list, but its row is inserted at position 1, so the
     * newest tank shows first: adding A then B gives rows B, A while the group holds A, B.
     */
    private fun addToTankSummary(tag: VesselEntry) {
        val newItem = StatusItem(tag)

        tankSummary.vessels.add(tag)
        // tanks are listed right below the tank capacity row
        mModelAdapter.add(1, newItem)

        // Redraws both capacity rows, the second at a position that already counts the new tank;
        // the host validator, if there is one, is then asked to refresh.
        notifyItemsChanged(0)

        (interactionListener as? FieldOperationValidator)?.refresh()
    }

    private fun addToOtherSummary(tag: VesselEntry) {
        val newItem = StatusItem(tag)

        // With 3 tanks the new row lands at 3 + 3 = 6, just below the second capacity row at 5, so
        // here too the newest entry shows first.
        otherSummary.vessels.add(tag)
        // skip the tank capacity row, the tanks, the header and the other capacity row
        mModelAdapter.add(3 + tankSummary.vessels.size, newItem)

        notifyItemsChanged(0)

        (interactionListener as? FieldOperationValidator)?.refresh()
    }

    /**
     * Opens the numeric keypad for the row at selectedIndex; nothing happens when no row is
     * selected or that position holds no vessel row.
     */
    override fun refreshSearch() {
        selectedIndex?.let {
            val item = mModelAdapter.getAdapterItem(it)

            if (item is StatusItem) {
                val model = item.model

                // The field is prefilled with the rounded current volume only once the vessel has
                // been edited; otherwise it starts empty.
                val volumeField = InputField(
                    if (model.isEdited()) formatNumberWithRounding(model.getVolume()) else "",
                    model.describeAmount(),
                    showId = true,
                    label = ViewEffectsUtils.getString(R.string.form_tag_label_volume_filled),
                    showRemoveItem = false,
                    suffix = ""
                )

                volumeField.defaultValue = 0.0
                volumeField.multiline = false
                volumeField.numeric = true
                // The entered volume may not be above the vessel's original capacity: the keypad
                // takes minValue as its upper bound (and defaultValue as its lower).
                volumeField.minValue = model.getOriginalVolume()

                // The request code is the same getLandscapeColumns value that onActivityResult
                // checks to recognise the keypad result.
                startActivityForResult(NumericInputActivity.createDataFieldIntent(requireContext(),
                    volumeField), NumericInputActivity.getLandscapeColumns())
            }
        }
    }

    /**
     * The search panel is placed in the host's overlay view group, which is null when there is no
     * host.
     */
    override val searchContainer: ViewGroup? get() {
        return interactionListener?.getOverlayViewGroup()
    }

    override val searchLayoutId: Int get() {
        return 0
    }

    /**
     * Blocks row clicks and detaches the adapter's default listeners, copies both groups, then
     * marks every vessel complete and redraws all rows.
     */
    override fun onEditingStarted(animate: Boolean) {
        super.onEditingStarted(animate)
        readOnly = true
        fastAdapter.attachDefaultListeners = !readOnly

        savedTanks.addAll(tankSummary.vessels)
        savedOthers.addAll(otherSummary.vessels)
        tankSummary.vessels.forEach { it.setComplete(true) }
        otherSummary.vessels.forEach { it.setComplete(true) }
        fastAdapter.notifyAdapterDataSetChanged()
    }

    /**
     * Re-enables clicks and listeners; the rebuild then recreates every row from the current group
     * lists.
     */
    override fun onEditingFinished(saved: Boolean, animate: Boolean) {
        super.onEditingFinished(saved, animate)
        readOnly = false
        fastAdapter.attachDefaultListeners = !readOnly

        // When saved, both groups are reset to the snapshot before the form is rebuilt. When not
        // saved, the current lists stay. (EditingCallbacks hands the host's flag on inverted:
        // Done keeps, Complete puts back.)
        if (saved){ restoreSavedVessels() }
        rebuildForm()
        // Emptying the copies is needed because onEditingStarted appends with addAll; leftovers
        // would duplicate vessels on the next restore.
        clearSavedLists()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a ListDataView context is taken as the interaction listener; for any other host it
        // is left unchanged here.
        if (context is ListDataView) interactionListener = context
    }

    /**
     * requireActivity throws when the fragment is not attached to an activity.
     */
    override val hostFragmentManager: FragmentManager
        get() = requireActivity().supportFragmentManager

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result is handled only when the result code is 100 and an Intent came back; the
        // request code then chooses between the keypad, add-tank and add-barrel results.
        if (resultCode == 100 && data != null) {
            if (requestCode == NumericInputActivity.getLandscapeColumns()) {
                val resultValue = data.getStringExtra("numericInputValue")
                val index = selectedIndex

                if (resultValue != null && index != null) {
                    val item = mModelAdapter.getAdapterItem(index)

                    if (item is StatusItem) {
                        val tag = item.model

                        // A value that is not a number is stored as 0.0.
                        tag.setVolume(resultValue.toDoubleOrNull() ?: 0.0)

                        when (tag.getVesselType()) {
                            VesselUnitModel.VesselType.Tank -> {
                                // For a tank the typed volume replaces any selection.
                                tag.setSelections(emptyList())
                            }
                            VesselUnitModel.VesselType.Barrel,
                            VesselUnitModel.VesselType.Keg,
                            VesselUnitModel.VesselType.Glass -> {
                                // Other vessels keep an existing selection; only an empty one gets
                                // a placeholder item carrying the typed value.
                                if(tag.getSelections().isEmpty()) {
                                    tag.setSelections(listOf(PickListItem(-2, resultValue)))
                                }
                            }
                            else -> return
                        }

                        // Vessel types outside the four listed return before this redraw.
                        notifyItemsChanged(index)
                    }
                }
            } else if (requestCode == ADD_TANK_REQUEST_CODE){
                // The host is told of the action before the returned vessels are read.
                interactionListener?.onActionTracked()

                val newVessels = data.getParcelableArrayListExtra<VesselEntry>("NEW_ADDED_VESSELS")

                // Each returned tank goes through addToTankSummary, which inserts at row 1, so a
                // batch A, B appears as B, A.
                if (newVessels?.isNotEmpty() == true) {
                    newVessels.forEach {
                        addToTankSummary(it)
                    }
                }
            } else if (requestCode == ADD_BARREL_REQUEST_CODE){
                interactionListener?.onActionTracked()

                val newVessels = data.getParcelableArrayListExtra<VesselEntry>("NEW_ADDED_VESSELS")

                if (newVessels?.isNotEmpty() == true) {
                    // The first fill type's name becomes each new vessel's selection; when there
                    // is none or it is empty, no returned vessel is added at all.
                    val wineDefault = parentActivity?.repository?.barrelFillTypes?.firstOrNull()?.name

                    newVessels.forEach {
                        if (wineDefault?.isNotEmpty() == true) {
                            it.setSelections(listOf(FillStateField(it.getPosition(), wineDefault)))

                            addToOtherSummary(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the host is a FieldOperationValidator and an activity is attached;
     * otherwise it shows the minimum-selections dialog, whose confirm button leads back to this
     * page.
     */
    override fun resetValidation() {
        val activity = (interactionListener as? FieldOperationValidator) ?: return

        DialogHelper.DialogBuilder.confirmDialog(this.activity ?: return,
            ViewEffectsUtils.getString(R.string.title_minimum_selections_required),
            ViewEffectsUtils.getString(R.string.msg_minimum_selections_required)){
            activity.navigateToPage(getErrorCount())
        }.show()
    }

    /**
     * The page passes when either group holds at least one vessel, e.g. no tanks and one keg is
     * valid.
     */
    override fun isValid(): Boolean{
        return (getTankCount() != 0 || getOtherCount() != 0)
    }

    /**
     * Closes the search panel through the host; called once a result is picked.
     */
    override fun hideSearch() {
        interactionListener?.closeSearch()
    }

    override fun getErrorCount(): Int {
        // This returns the page index from newInstance, or -1 when the fragment has no arguments.
        // resetValidation passes it to navigateToPage.
        return arguments?.getInt("PAGE_INDEX") ?: -1
    }

    /**
     * A picked result becomes a VesselEntry that starts with the first fill type as its selection.
     * A position other than -1 marks an existing vessel, which is added at once; -1 opens the add
     * activity that matches the result type, and other types are ignored.
     */
    override fun onSearchResultSelected(result: SimpleSearchResult?) {
        if(result == null) return
        // the pick ends the vessel search: its panel closes
        hideSearch()

        val tag = VesselEntry(
            position = result.id,
            selectionName = result.name,
            volumeFallback = result.additionalDetails["capacityAmount"] as String?,
            volumeUnit = parentActivity?.repository?.volumeUnit,
            vesselName = result.type,
            vesselType = VesselUnitModel.VesselType.fromApiName(result.additionalDetails["vesselType"] as String? ?: ""),
            selections = parentActivity?.repository?.barrelFillTypes?.firstOrNull()?.let { listOf(it) } ?: emptyList()
        )

        if(tag.getPosition() != -1){
            val context = context ?: return
            // An existing vessel is accepted only when contentVolume parses to exactly 0.0; a
            // non-zero, missing or non-numeric value shows the info dialog and adds nothing.
            val accepted = result.additionalDetails["contentVolume"] as String?
            if(accepted?.toDoubleOrNull() != 0.0){
                val builder = DialogHelper.infoDialog(
                    context,
                    ViewEffectsUtils.getString(R.string.msg_status),
                    ViewEffectsUtils.getString(R.string.msg_contentVolume)
                )

                builder.show()
                return
            }

            // The action is tracked only for accepted vessels, just before they join a group.
            interactionListener?.onActionTracked()

            addVessel(tag)
        }else {
            val flowIntent: Intent
            val requestCode: Int = when (result.type) {
                "Tank" -> {
                    flowIntent = WineLoadUpAddTankActivity.createIntent(
                        requireContext(),
                        tag,
                        pickListConfig
                    )

                    ADD_TANK_REQUEST_CODE
                }

                "Barrel", "Keg", "Glass" -> {
                    // Only ArrayList instances are passed on; any other list type, or a missing
                    // repository, becomes an empty list.
                    val oakTypes = parentActivity?.repository?.oakTypes as? ArrayList ?: arrayListOf()
                    val barrelTypes = parentActivity?.repository?.barrelTypes as? ArrayList ?: arrayListOf()

                    flowIntent = AddBarrelKegGlassActivity.createIntent(
                        requireContext(),
                        tag,
                        oakTypes,
                        barrelTypes,
                        pickListConfig,
                    )

                    ADD_BARREL_REQUEST_CODE

                }

                else -> {
                    return
                }
            }

            // The result comes back in onActivityResult under ADD_TANK_REQUEST_CODE or
            // ADD_BARREL_REQUEST_CODE.
            startActivityForResult(flowIntent, requestCode)
        }
    }

    /**
     * Lists tanks, then other vessels, in group order rather than row order. Tanks report their
     * name and current volume, other vessels their selection name and fallback volume.
     */
    fun buildReviewItems(): List<PickListItem> {
        return tankSummary.vessels.map{
            PickListItem(it.getPosition(), it.getName(), amount = it.getVolume().toString())
        } + otherSummary.vessels.map{
            FillStateField(it.getPosition(), it.getSelectionName(), amount = it.getVolumeFallback())
        }
    }

    /**
     * Counts and totals read the live groups, so during editing they reflect changes not yet kept
     * or restored.
     */
    fun getOtherCount(): Int =  otherSummary.vessels.size

    fun getTankCount(): Int = tankSummary.vessels.size

    fun getOtherTotal(): Double = otherSummary.getTotalVolume()

    fun getTankTotal(): Double = tankSummary.getTotalVolume()

    private fun clearSavedLists() {
        savedTanks.clear()
        savedOthers.clear()
    }

    // refreshes the given row plus the tank and other capacity rows
    private fun notifyItemsChanged(position: Int){
        fastAdapter.notifyAdapterItemChanged(position)
        fastAdapter.notifyAdapterItemChanged(0)
        // Computed from the current tank count, so it must run after the tank list has changed, as
        // each caller here does.
        fastAdapter.notifyAdapterItemChanged(tankSummary.vessels.size + 2)
    }

    /**
     * Clears and refills the existing group lists instead of replacing them with new lists.
     */
    private fun restoreSavedVessels(){
        tankSummary.vessels.clear()
        tankSummary.vessels.addAll(savedTanks)

        otherSummary.vessels.clear()
        otherSummary.vessels.addAll(savedOthers)
    }
}
