/*
 * Shows one field's barrels as a sectioned, expandable list where the user adds codes (Build),
 * ticks off expected codes (Confirm) or selects rows to remove (Delete). The field and start input
 * arrive through DataHolder under fixed keys, and the edited field leaves the same way through
 * setResultAndFinish and getResult with result code 100. Scanned, typed and pushed codes all end
 * in addBarcode. The sections list is the state behind the adapter rows: after each change
 * updateTopBar recomputes counts and the up indicator, and onSaveInstanceState stores sections for
 * onCreate to restore after recreation.
 */
package com.ixrozo.norvano.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App
import com.ixrozo.norvano.BarcodeNameResolver
import com.ixrozo.norvano.BarrelsListTopBar
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.BitmapUtils
import com.ixrozo.norvano.CenterSnappingLayoutManager
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.FieldTextItem
import com.ixrozo.norvano.HeaderItem
import com.ixrozo.norvano.HtmlBuilder
import com.ixrozo.norvano.ListEmptyView
import com.ixrozo.norvano.Navigator
import com.ixrozo.norvano.ParcelableItem
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.ScannerController
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.SlideFadeItemAnimator
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.highlighted
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setGoneWhenFlag
import com.ixrozo.norvano.smoothFlashBackground
import app.ui.binding.MainScreenBinding
import kotlinx.serialization.Serializable
import app.model2.BarrelModel
import app.model2.ButtonAction
import app.model2.FieldModel
import parsing.BarcodeNormalizer
import java.util.Locale
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.expandable.ExpandableExtension
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.ixrozo.norvano.postWithDelay

class BarrelsActivity : SpotlightActivity(), RecyclerItemListener, Navigator {
    /**
     * Static helpers and the serialized payloads exchanged through DataHolder; createIntent stores
     * the configuration that restoreConfigState reads back under the same key.
     */
    companion object {
        /**
         * Read once when the companion is initialized; falls back to -1 when the application
         * context has no resources.
         */
        private val columnCount: Int = App.appContext().resources?.getInteger(2131361792) ?: -1
        fun getColumnCountValue() = columnCount
        fun filterChecked(barrels: List<BarrelModel>): List<BarrelModel> = barrels.filter { it.checked }
        /**
         * Request code shared by both camera permission requests and matched in
         * onRequestPermissionsResult.
         */
        private var cameraRequestCode = 11
        fun getCameraRequestCode() = cameraRequestCode
        /** The request under which the steps screen opens this list and reads its result. */
        const val REQUEST_CODE = 1303

        /**
         * The returned intent carries no extras: the field and start mode are serialized into
         * DataHolder under the activity-config key, so the caller just starts the intent, for
         * example with REQUEST_CODE.
         */
        fun createIntent(context: Context, field: FieldModel, initialView: BarrelInputMode): Intent {
            val intent = Intent(context, BarrelsActivity::class.java)

            val configuration = ActivityConfiguration(field, initialView)
            DataHolder.putValue("BarrelsActivity:ARG_ACTIVITY_CONFIG", configuration, ActivityConfiguration.serializer())
            return intent
        }

        /**
         * Reads back the ResultData that setResultAndFinish stores under the result key; the type
         * is nullable, so callers have to handle its absence.
         */
        fun getResult(): ResultData? {
            return DataHolder.getValue(null, "BarrelsActivity:ARG_RESULT_CONFIG", ResultData.serializer())
        }

        /**
         * Launch arguments; onSaveInstanceState rewrites them with the current field and
         * initialView so a recreated activity does not reopen its start input.
         */
        @Serializable
        private data class ActivityConfiguration(
            val field: FieldModel,
            val initialView: BarrelInputMode
        )

        /**
         * Edited sections saved across recreation, so checks and removals made before a
         * configuration change survive it.
         */
        @Serializable
        private data class InternalConfiguration(
            val sections: List<BarrelListSection>
        )

        /**
         * Returned to the caller; its field holds the barrels as edited on this screen.
         */
        @Serializable
        data class ResultData(
            val field: FieldModel
        )
    }

    /**
     * Which input onResume opens first; it is reset to None after the first resume.
     */
    enum class BarrelInputMode {
        None,
        TextInput,
        Barcode
    }

    /**
     * Warnings the user has already accepted here: once a value is in restrictions, the matching
     * dialog is skipped for the rest of this activity instance. Count covers reaching the expected
     * count, NotPreferred covers checking a barrel outside section 0 or one marked not preferred.
     */
    enum class Restriction {
        Count, NotPreferred
    }

    private lateinit var fieldModel: FieldModel
    private lateinit var initialView: BarrelInputMode

    private lateinit var binding: MainScreenBinding
    /**
     * Set when a fill type is picked or rows are removed; once true, hasUnsavedChanges returns
     * true without comparing lists.
     */
    private var modified = false;
    /**
     * True while the Delete mode UI is shown; back and up navigation then leave the mode instead
     * of the screen.
     */
    private var inDeleteMode = false;
    /**
     * Passed to each bound row through bindItemHolder to switch its delete checkbox.
     */
    private var inSelectionMode = false;

    /**
     * Global adapter position of a row just checked by a code; onScrollSettled flashes it when
     * scrolling stops and clears it.
     */
    private var pendingScrollPosition: Int? = null
    /**
     * Current behaviour of the list; starts as fieldModel.action, switchActionMode and
     * enterBulkEditMode change it, and syncModeFromModel restores it.
     */
    private var mode = ButtonAction.None
    private var adapter: SelectableAdapter = SelectableAdapter()
    /**
     * Up indicator shown when there are unsaved changes and while in Delete mode.
     */
    private val navIcon = 2131165545.getTintedDrawable(2131035400)
    /**
     * Indicator chosen by updateTopBar; null lets the action bar use its theme default, and
     * updateActionBarForMode reapplies it when leaving Delete mode.
     */
    private var currentIcon: Drawable? = null
    private lateinit var expandableExtension: ExpandableExtension<IItem<*>>
    private var restrictions: MutableSet<Restriction> = mutableSetOf()

    /**
     * In Confirm fields section 0 holds the preferred barrels and an optional section 1 the rest;
     * otherwise there is a single section. The adapter shows one header row before each section's
     * barrels, and the position arithmetic in addBarcode, insertBarrel and removeCheckedBarrels
     * relies on that layout.
     */
    private var sections: MutableList<BarrelListSection> = mutableListOf()
    /**
     * Detail template id mapped to its HTML, filled in onCreate and used to set each barrel's
     * extraDetailText.
     */
    private var labelCache = mutableMapOf<String, String>()

    private lateinit var recycleView: RecyclerView
    private lateinit var empty: ListEmptyView
    private lateinit var topBar: BarrelsListTopBar
    private lateinit var bottomEditBar: LinearLayout
    private lateinit var barcodeButton: ImageButton

    /**
     * Loads fieldModel and initialView, throwing ActivityInitException when the launch
     * configuration is missing so onCreate can show the exit dialog. Sections are restored only on
     * recreation; if none were saved, sections stays as it is and onCreate rebuilds it from the
     * field.
     */
    @Throws(DataHolder.ConfigStorageErrors.ActivityInitException::class)
    private fun restoreConfigState(restoreInternalConfig: Boolean) {
        val config = DataHolder.getValue(
            activityConfigUuid,
            "BarrelsActivity:ARG_ACTIVITY_CONFIG",
            ActivityConfiguration.serializer()
        ) ?: throw DataHolder.ConfigStorageErrors.ActivityInitException
        fieldModel = config.field
        initialView = config.initialView

        if (restoreInternalConfig) {
            val internalConfig = DataHolder.getValue(
                activityConfigUuid,
                "BarrelsActivity:ARG_INTERNAL_CONFIG",
                InternalConfiguration.serializer()
            )
            if (internalConfig != null) {
                sections = internalConfig.sections.toMutableList()
            }
        }
    }

    /**
     * Flattens the sections in display order into a new list; edits to the list do not reach
     * sections, but edits to its barrels do.
     */
    private fun getAllBarrels(): List<BarrelModel> {
        val barrels = mutableListOf<BarrelModel>()
        for (section in sections) {
            barrels.addAll(section.barrels)
        }
        return barrels
    }

    private fun hasHeaderValues(): Boolean {
        return fieldModel.detailTemplates.isNotEmpty()
    }

    /**
     * In Delete mode counts selected barrels, otherwise checked ones; getItemCount2, the top bar
     * and the count checks all use this.
     */
    private fun countCheckedBarrels(): Int {
        var selectedCount = 0
        if (mode == ButtonAction.Delete) {
            for (item in getAllBarrels()) {
                if (item.selected) selectedCount++
            }
        } else {
            for (item in getAllBarrels()) {
                if (item.checked) selectedCount++
            }
        }
        return selectedCount
    }

    /**
     * Header row for a section index: HeaderItem for Confirm and Options fields, a FieldTextItem
     * above the first section of a Build field, and an empty Header otherwise.
     */
    private fun createListItem(index: Int) =
        if (fieldModel.action == ButtonAction.Confirm || fieldModel.action == ButtonAction.Options) {
            HeaderItem(fieldModel, index)
        } else if (index == 0 && fieldModel.action == ButtonAction.Build) {
            FieldTextItem(fieldModel)
        } else {
            Header("")
        }

    /**
     * Flips a section header's box and applies it to every barrel of sections[item.mode]; the
     * whole adapter is refreshed because many rows change at once.
     */
    private fun toggleSectionHeader(item: HeaderItem, holder: HeaderItem.ViewHolder){
        val checked = item.checked
        item.checked = !checked
        holder.binding.checkBox.isChecked = item.checked
        sections[item.mode].setAllChecked(item.checked)
        adapter.notifyAdapterDataSetChanged()
        updateTopBar()
    }

    /**
     * Expands position and collapses the other expanded items on the same level, so at most one of
     * them stays open, then rotates the given icon by half a turn.
     */
    fun expandSectionItem(position: Int, icon: View? = null) {
        expandableExtension.expand(position, true)

        val includedExpanded = expandableExtension.getExpandedItemsSameLevel(position)

        for (item in includedExpanded) {
            if (item != position) {
                expandableExtension.collapse(item, true)
            }
        }
        icon?.animate()?.rotationBy(-180f)
    }

    /**
     * Reports changes against the barrels the field was launched with. Both sides are sorted by
     * code, so differing order alone does not count; the checked subsets are then compared
     * separately, e.g. originals A checked and B unchecked against A unchecked and B checked give
     * checked lists [A] and [B], equal in size but different in content.
     */
    private fun hasUnsavedChanges(): Boolean {
        if (modified) {
            return true
        }
        val field = fieldModel
        if (field.barrels.size != getAllBarrels().size) {
            return true
        }
        val comparator = createBarrelComparator()

        if (field.barrels.sortedWith(comparator) != getAllBarrels().sortedWith(comparator)) {
            return true
        }
        val updatedItems = filterChecked(getAllBarrels()).sortedWith(comparator)
        val existingItems = filterChecked(field.barrels).sortedWith(comparator)
        if (updatedItems.size != existingItems.size) {
            return true
        } else if (updatedItems.sortedWith(comparator) != existingItems.sortedWith(comparator)) {
            return true
        }
        return false
    }

    /**
     * Asks before accepting a barrel outside the preferred set; action runs on accept and cancel
     * does nothing. name and identifier fill the message, here a barrel code and the field name.
     */
    private fun showConfirmDialog(name: String, identifier: String, action: () -> Unit) {

        val title = getLocalizedString(2131951782)
        val message = getLocalizedString(2131951781, name, identifier)
        val accept = getLocalizedString(2131951879)
        val cancel = getLocalizedString(2131951878)

        DialogHelper.confirmDenySheet(this, title, accept, cancel, message, true, action, {}).show()
    }

    /**
     * Thin wrappers that onCreate attaches as listeners to the barcode, text input and bulk-edit
     * buttons.
     */
    private fun onBarcodeButtonClick(barcodeButton: View) {
        startBarcodeScan()
    }

    private fun onTextButtonClick(textButton: View) {
        openTextInput()
    }

    private fun onBulkEditButtonClick(bulkEditButton: View) {
        enterBulkEditMode()
    }

    /**
     * Lets the user pick a fill type for one barrel: values come from optionValues and the shown
     * labels from optionLabels, matched by index. Picking stores the value, marks the screen
     * modified and refreshes the row at index, the adapter position passed by the action-button
     * hook.
     */
    private fun showItemMenu(item: BarrelModel, view: View, index: Int) {

        val title = getLocalizedString(2131951776)
        val labels = fieldModel.optionLabels.toTypedArray()
        val unitNames = getUnitNames().toTypedArray()
        // Preselects the current fill type, falling back to the first entry when it is not among
        // the values.
        val selectedIndex = getUnitNames().indexOf(item.fillType)

        DialogHelper.showStringPicker(
            this,
            title,
            unitNames,
            labels,
            if (selectedIndex != -1) selectedIndex else 0,
            { selected ->
                item.fillType = unitNames[selected.first]
                modified = true
                adapter.notifyAdapterItemChanged(index)
                updateTopBar()
            }
        ).show()
    }

    private fun getUnitNames(): List<String> {
        return fieldModel.optionValues
    }

    /**
     * Handles a code from any input source. Build mode adds a new checked barrel unless the code
     * already exists; Confirm mode searches the existing barrels and checks the first match.
     * forceDelay is set when returning from another activity and adds a 0.2 delay before refresh
     * and scroll; other modes change nothing but still refresh the empty state and top bar.
     */
    private fun addBarcode(value: String, forceDelay: Boolean) {

        if (mode == ButtonAction.Build) {
            // Duplicates are matched on the exact raw code, and the warning shows the code
            // upper-cased.
            val isDuplicate = getAllBarrels().firstOrNull { it.code == value }
            if (isDuplicate != null) {
                val title = getLocalizedString(2131951774)
                val message = highlighted(value.uppercase(Locale.getDefault())) + getLocalizedString(2131951772)
                DialogHelper.infoDialog(this, title, message).show()
                print("Duplicate vessel id: $value")
                return
            } else {
                val barrel = BarrelModel(value, checked = true)
                insertBarrel(barrel, forceDelay)
            }
        } else if (mode == ButtonAction.Confirm) {
            val normalized = BarcodeNormalizer.normalize(value)
            // 2 when the value is qualified and normalizes to something non-empty, otherwise 1.
            // The pass loop runs from 0 up to this number inclusive, giving three or two passes.
            val barcodeMatchModality =
                if (BarcodeNormalizer.isQualified(value) && normalized.isNotEmpty()) {
                    2
                } else {
                    1
                }

            var idMatched = false;

            // The first pass matches the raw value, the later passes the normalized one.
            loop@ for (pass in 0..barcodeMatchModality) {
                // Flat row index of the current barrel, counting one header per section. Example:
                // with the header at 0 and barrels at 1 to 3, a match on the second barrel of
                // section 0 leaves position at 2, one for the header and one for the skipped
                // barrel.
                var position = 0
                for ((sectionIndex, section) in sections.withIndex()) {
                    position++
                    for (item in section.barrels) {
                        val id = item.code
                        val matches = if (pass == 0) id == value else id.isNotEmpty() && id == normalized
                        if (!matches) {
                            position++
                            continue
                        }
                        // Already checked: the user is told and the list scrolls to the row, but
                        // nothing changes.
                        if (item.checked) {
                            val title = getLocalizedString(2131951774)
                            val message = getLocalizedString(2131951773, value.uppercase(Locale.getDefault()))
                            DialogHelper.infoDialog(this, title, message).show()
                            recycleView.smoothScrollToPosition(position)
                        } else {
                            // A match outside section 0 needs confirmation once. On accept the
                            // restriction is added and addBarcode runs again, which then skips
                            // this branch; the early return leaves the top bar untouched because
                            // nothing has changed yet.
                            if (sectionIndex > 0 && !restrictions.contains(Restriction.NotPreferred)) {
                                showConfirmDialog(item.code, fieldModel.fieldName) {
                                    restrictions.add(Restriction.NotPreferred)
                                    addBarcode(value, forceDelay)
                                }
                                recycleView.smoothScrollToPosition(position)
                                return
                            }
                            item.checked = true
                            // at is the position within the item adapter, converted to a global
                            // position for the flash after scrolling; the refresh and scroll go
                            // through postWithDelay so they run after this call.
                            val at = adapter.getAdapterPosition(item)
                            pendingScrollPosition = adapter.getGlobalPosition(at)
                            this.postWithDelay(if (forceDelay) 0.2f else 0f) {
                                adapter.notifyAdapterItemChanged(at)
                                recycleView.smoothScrollToPosition(at)
                            }
                        }
                        idMatched = true

                        // Leaves all passes at the first match, so a later pass cannot check a
                        // second barrel.
                        break@loop
                    }
                }
            }
            // No pass found the code in any section, so it is reported as missing, upper-cased.
            if (!idMatched) {
                val vesselMissingTitle = getLocalizedString(2131951676)
                val message = getLocalizedString(
                    2131951769,
                    value.uppercase(Locale.getDefault())
                )
                DialogHelper.infoDialog(this, vesselMissingTitle, message).show()
            }
        }
        // Reached on every path except the duplicate and not-preferred returns.
        updateEmptyState()
        updateTopBar()
    }

    /**
     * Refreshes the up indicator from hasUnsavedChanges and the count shown in the top bar. Delete
     * mode and Build without an expected count pass -1 with the barrel total; Build with an
     * expected count shows barrels against that target; Confirm and Options show checked barrels
     * against the expected count or, without one, the barrel total.
     */
    private fun updateTopBar() {
        val hasChanges = hasUnsavedChanges()
        currentIcon = if (hasChanges) navIcon else null
        supportActionBar?.setHomeAsUpIndicator(currentIcon)
        if (mode != ButtonAction.Confirm && mode != ButtonAction.Options
            && !(mode == ButtonAction.Build && fieldModel.expectedCount != null)
        ) {
            topBar.setCount(-1, getAllBarrels().size)
            return
        }
        val count = fieldModel.expectedCount
        val checked: Int
        val total: Int
        if (mode == ButtonAction.Build && count != null) {
            checked = getAllBarrels().size
            total = count
        } else {
            checked = countCheckedBarrels()
            total = fieldModel.expectedCount ?: getAllBarrels().size
            // Keeps the first header's box in step with section 0: it is ticked when the checked
            // barrels of section 0 equal total. Example: no expected count and three barrels, all
            // in section 0 and all checked, gives 3 == 3 and a ticked header; with an expected
            // count of 2 the same list leaves it unticked.
            val item = adapter.adapterItems.firstOrNull()
            if (item is HeaderItem) {
                val numberChecked = sections[0].barrels.count { it.checked }
                val shouldBeChecked = numberChecked == total
                if (shouldBeChecked != item.checked) {
                    item.checked = shouldBeChecked
                    adapter.notifyAdapterItemChanged(0)
                }
            }
        }
        topBar.setCount(checked, total)
    }

    /**
     * With all set, drops selected barrels from each section and removes their rows one by one;
     * without it, just refreshes so rows rebind with the current selection mode.
     */
    private fun removeCheckedBarrels(all: Boolean = false) {
        if (all) {
            modified = true
            var position = 0
            for (section in sections) {
                position++
                section.barrels = section.barrels.filter {
                    if (it.selected) {
                        // position is not advanced after a removal because the next row moves into
                        // the freed slot. Example: header at 0, barrels A, B, C at 1 to 3 with B
                        // selected: A moves position to 2, B is removed at 2, C now sits at 2 and
                        // is kept, moving position to 3.
                        adapter.remove(position)
                        false
                    } else {
                        position++
                        true
                    }
                }.toMutableList()
            }
        }
        adapter.notifyAdapterDataSetChanged()
    }

    private fun createBarrelComparator(): Comparator<BarrelModel> {
        return compareBy { it.code }
    }

    /**
     * Chooses the scan path: the ScannerController prompt on enterprise devices, hiding the button
     * when the device reports no camera, or the camera scanner once permission is granted. A
     * missing permission is requested here and the scan continues in onRequestPermissionsResult.
     */
    private fun startBarcodeScan() {
        if (App.isEnterpriseDevice()) {
            ScannerController.showPromptIfNeeded(this)
        } else if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
            && !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        ) {
            barcodeButton.setGoneWhen(true)
        } else {
            if (androidx.core.content.ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    cameraRequestCode
                )
            } else {
                launchBarcodeScanner()
            }
        }
    }

    /**
     * Runs when scrolling goes idle. The pending position is cleared before use so later idle
     * events do not flash again; if the row is not laid out at that moment nothing flashes.
     */
    private fun onScrollSettled() {
        println("** Scroll finished")
        val position = pendingScrollPosition ?: return
        pendingScrollPosition = null
        val view = recycleView.findViewHolderForLayoutPosition(position)?.itemView
        if (view != null) {
            view.smoothFlashBackground {}
        }
    }

    /**
     * binary is 1 with no barrels and 0 otherwise, and the empty view and the list take opposite
     * ends of the same lerp, so their alphas move in opposite directions.
     */
    private fun updateEmptyState() {
        val binary = if (getAllBarrels().any()) 0f else 1f
        empty.alpha = lerp(0f, 1f, binary)
        recycleView.alpha = lerp(1f, 0f, binary)
    }

    /**
     * Wires row clicks and the two per-row button hooks; called once from onCreate after the
     * adapter is filled.
     */
    private fun bindListeners() {
        adapter.onClickListener = P@{ v, _, item, position ->
            val holder = recycleView.getChildViewHolder(v ?: return@P false)

            if (item is BarrelModel && holder is BarrelModel.RowHolder) {
                val field = fieldModel
                val count = field.expectedCount
                // Checking another barrel with an expected count set may need two confirmations:
                // first for a not-preferred barrel, then for going past the count. Each accepted
                // dialog adds its restriction and replays the click with performClick, which
                // re-enters this listener and now passes the gate. Without an expected count the
                // click toggles directly.
                if (mode == ButtonAction.Confirm && count != null && !item.checked) {
                    val checked = countCheckedBarrels()
                    if (!item.preferred && !restrictions.contains(Restriction.NotPreferred)) {
                        showConfirmDialog(item.code, field.fieldName) {
                            restrictions.add(Restriction.NotPreferred)
                            if (count == checked && !restrictions.contains(Restriction.Count)) {
                                showCountDialog(checked, fieldModel.action, fieldModel.fieldName) {
                                    restrictions.add(Restriction.Count)
                                    holder.itemView.performClick()
                                }
                            } else {
                                holder.itemView.performClick()
                            }
                        }
                        // The click is not applied now; it is replayed from the dialog on accept.
                        return@P false
                    } else if (count == checked && !restrictions.contains(Restriction.Count)) {
                        showCountDialog(checked, field.action, field.fieldName) {
                            restrictions.add(Restriction.Count)
                            holder.itemView.performClick()
                        }
                        return@P false
                    }
                }
                // Unchecked not-preferred rows are dimmed to 0.65 alpha and their action button
                // disabled; checking the row restores both.
                if (mode == ButtonAction.Confirm) {
                    item.checked = !item.checked
                    holder.binding.checkBox.isChecked = item.checked
                    val alpha = if (!item.preferred && !item.checked) .65f else 1f
                    v.alpha = alpha
                    holder.binding.actionButton.setUserInteractionEnabled(item.preferred || item.checked)
                    updateTopBar()
                } else if (mode == ButtonAction.Delete) {
                    item.selected = !item.selected
                    holder.binding.barrelsListRowDeleteCheckbox.isChecked = item.selected
                }
                return@P true
            } else if (holder is HeaderItem.ViewHolder && item is HeaderItem) {
                // Only the first section's header toggles its section on click; other headers fall
                // through to false.
                if (item.mode == 0) {
                    toggleSectionHeader(item, holder)
                }
            }
            return@P false
        }

        // The row's action button opens the fill-type picker for that barrel.
        adapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is BarrelModel.RowHolder) {
                    return viewHolder.binding.actionButton
                }
                return null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<*>>,
                item: IItem<*>
            ) {
                if (item !is BarrelModel) {
                    return
                }
                showItemMenu(item, v, position)
            }
        })

        // The row's icon toggles the barrel's expandable detail row.
        adapter.addEventHook(object : ClickEventHook<IItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is BarrelModel.RowHolder) {
                    return viewHolder.binding.iconView
                }
                return null
            }

            override fun onClick(
                v: View,
                position: Int,
                fastAdapter: FastAdapter<IItem<*>>,
                item: IItem<*>
            ) {
                if (item !is BarrelModel) {
                    return
                }
                expandItem(position, item, v)
            }
        })
    }

    /**
     * Returns mode to the field's own action, used when leaving Delete mode.
     */
    private fun syncModeFromModel() {
        mode = fieldModel.action
    }

    /**
     * No-op when the flag is unchanged. Entering clears old selections so a new delete starts
     * empty; the closing call just refreshes the adapter so rows rebind with the new flag.
     */
    private fun setSelectionMode(enable: Boolean) {
        if (enable == inSelectionMode) return

        if (enable) {
            for (item in getAllBarrels()) item.selected = false
        }
        inSelectionMode = enable
        removeCheckedBarrels()
    }

    /**
     * Confirms the edit, warning first when the target is not reached; the warning's confirm still
     * returns the result. Example: in Confirm mode with expected count 5 and 3 checked, the
     * message gets 3 and 5. Other modes warn only when an expected count is set and there are
     * fewer barrels than it.
     */
    private fun onConfirmClick() {
        if (mode == ButtonAction.Confirm) {
            val checked = countCheckedBarrels()
            val total = fieldModel.expectedCount ?: getAllBarrels().size
            if (checked < total) {
                val message = getLocalizedString(2131951785, checked, total)
                val notReachedTitle = getLocalizedString(2131951786)
                showWarningDialog(notReachedTitle, message) {
                    setResultAndFinish()
                }
                return
            }
        } else {
            val count = fieldModel.expectedCount
            if (count != null && getAllBarrels().size < count) {
                val message = getLocalizedString(
                    2131951783,
                    getAllBarrels().size,
                    count
                )
                val notReachedTitle = getLocalizedString(2131951784)
                showWarningDialog(notReachedTitle, message) {
                    setResultAndFinish()
                }
                return
            }
        }

        setResultAndFinish()
    }

    /**
     * Sets the toolbar as action bar with the same tinted indicator as navIcon and shows the up
     * button.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val drawable = 2131165545.getTintedDrawable(2131035400)
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Maps binding views to roles: the binding's backButton acts as the barcode button and
     * headerLayout as the bottom edit bar.
     */
    private fun bindViews() {
        recycleView = binding.listView
        empty = binding.emptyView
        topBar = binding.topBar
        bottomEditBar = binding.headerLayout
        barcodeButton = binding.backButton
        barcodeButton.setImageResource(BitmapUtils.scanIconRes())
    }

    /**
     * Single-button confirm dialog; action runs on confirm.
     */
    private fun showWarningDialog(title: String, message: String, action: () -> Unit) {
        DialogHelper.confirmDialog(
            this,
            title,
            message,
            getLocalizedString(2131951884),
            confirmAction = { action() }
        ).show()
    }

    /**
     * Blocked by the expected-count check like text input; the scanned code returns through
     * onActivityResult.
     */
    private fun launchBarcodeScanner() {
        if (!verifyCountMatches(BarrelInputMode.Barcode)) {
            return
        }
        val intent = Intent(this, SimpleBarcodeScannerActivity::class.java)
        startActivityForResult(intent, SimpleBarcodeScannerActivity.requestCode)
    }

    /**
     * Toggles the detail row of the barrel at position, collapses other expanded items at the same
     * level, rotates the icon, and scrolls to the row when it is now open.
     */
    private fun expandItem(position: Int, barrel: BarrelModel, v: View?) {
        expandableExtension.toggleExpandable(position)

        val includedExpanded = expandableExtension.getExpandedItemsSameLevel(position)

        for (item in includedExpanded) {
            if (item != position) {
                expandableExtension.collapse(item, true)
            }
        }
        v?.animate()?.rotationBy(-180f)

        if (barrel.isExpanded) {
            recycleView.smoothScrollToPosition(position)
        }
    }

    /**
     * Warns that the expected count is reached. Only Build and Confirm actions have a message; for
     * any other action no dialog appears and function does not run.
     */
    private fun showCountDialog(count: Int, action: ButtonAction, name: String, function: () -> Unit) {

        val message: String

        when (action) {
            ButtonAction.Build -> {
                message = getLocalizedString(2131951787, count)
            }
            ButtonAction.Confirm -> {
                message = getLocalizedString(2131951788, count)
            }
            else -> return
        }

        val title = getLocalizedString(2131951789)
        val accept = getLocalizedString(2131951879)
        val cancel = getLocalizedString(2131951878)

        DialogHelper.confirmDenySheet(
            this,
            title,
            accept,
            cancel,
            message,
            true, function, {}
        ).show()
    }

    /**
     * Applies mode to the action bar, selection mode and edit bar, then rebuilds the options menu.
     * Modes other than Build, Confirm and Delete, such as Options, just clear inDeleteMode.
     */
    private fun updateActionBarForMode() {
        inDeleteMode = false
        when (mode) {
            ButtonAction.Build,
            ButtonAction.Confirm -> {
                supportActionBar?.setHomeAsUpIndicator(currentIcon)
                setSelectionMode(false)
                animateEditBar(false)
            }
            ButtonAction.Delete -> {
                supportActionBar?.setHomeAsUpIndicator(navIcon)
                inDeleteMode = true
                setSelectionMode(true)
                animateEditBar(true)
            }
            else -> {}
        }
        invalidateOptionsMenu()
    }

    /**
     * New barrels go to the top of section 0, which is adapter position 1 right after the first
     * header; sections and adapter are updated together to keep positions aligned.
     */
    private fun insertBarrel(item: BarrelModel, forceDelay: Boolean) {
        sections[0].barrels.add(0, item)
        adapter.add(1, item)
        this.postWithDelay(0.0f + (if (forceDelay) 0.2f else 0f)) {
            recycleView.smoothScrollToPosition(1)
        }
    }

    /**
     * Launches KeyboardInputActivity with a mode-specific hint; its result is routed by
     * onActivityResult into addBarcode. Blocked like scanning when the expected count is already
     * met.
     */
    private fun openTextInput() {
        if (!verifyCountMatches(BarrelInputMode.TextInput)) {
            return
        }
        val existingValue = when (mode) {
            ButtonAction.Build -> {
                getLocalizedString(2131951778)
            }
            ButtonAction.Confirm -> {
                getLocalizedString(2131951779)
            }
            else -> ""
        }
        val confirm = getLocalizedString(2131951790)
        val hint = existingValue
        val submit = getLocalizedString(2131951915)
        val intent = KeyboardInputActivity.createIntent(
            this,
            confirm,
            hint,
            submit
        )
        startActivityForResult(intent, KeyboardInputActivity.getConfiguredValue())
    }

    /**
     * Fades the bottom edit bar over 180 ms. Showing makes it visible at alpha 0 before fading in;
     * hiding fades out first and sets it gone in the end action, so the fade stays visible.
     */
    private fun animateEditBar(show: Boolean) {
        val endAlpha: Float
        if (show) {
            bottomEditBar.setGoneWhenFlag(false) // ensure visible for animation
            bottomEditBar.alpha = 0f
            endAlpha = 1f
        } else {
            endAlpha = 0f
        }

        bottomEditBar.animate()
            .alpha(endAlpha)
            .setDuration(180)
            .withEndAction {
                updateEditBarVisibility(show)
            }
            .start()
    }

    private fun updateEditBarVisibility(show: Boolean) {
        bottomEditBar.setGoneWhenFlag(!show)
    }

    /**
     * Leaves Delete mode by restoring the field's action and reapplying the matching UI.
     */
    private fun exitEditMode() {
        syncModeFromModel()
        updateActionBarForMode()
    }

    /**
     * Returns false and shows the count dialog when an expected count is set, not yet accepted,
     * and exactly reached: checked barrels in Confirm mode, all barrels otherwise. Example:
     * expected 4 with 4 checked in Confirm mode blocks the input; 3 or 5 let it through.
     */
    private fun verifyCountMatches(action: BarrelInputMode): Boolean {

        val count = fieldModel.expectedCount
        if (!restrictions.contains(Restriction.Count) && count != null) {
            val checked = if (mode == ButtonAction.Confirm) countCheckedBarrels(
            ) else getAllBarrels().size
            if (checked == count) {
                showCountDialogForView(
                    count, action
                )
                return false
            }
        }
        return true
    }

    /**
     * On accept, records the Count restriction and reopens the input that was blocked, which now
     * passes verifyCountMatches.
     */
    private fun showCountDialogForView(
        count: Int, initial: BarrelInputMode
    ) {
        showCountDialog(count, fieldModel.action, fieldModel.fieldName) {
            restrictions.add(Restriction.Count)
            when (initial) {
                BarrelInputMode.Barcode -> {
                    startBarcodeScan()
                }
                BarrelInputMode.TextInput -> {
                    openTextInput()
                }
                else -> {}
            }
        }
    }

    /**
     * Leaves at once when nothing changed; otherwise asks before discarding, and nothing is
     * returned to the caller.
     */
    private fun confirmDiscardChanges() {
        if (!hasUnsavedChanges()) {
            finish()
            return
        }
        val title = getLocalizedString(2131952554)
        val message = getLocalizedString(2131952553)
        showWarningDialog(title, message) {
            finish()
        }
    }

    /**
     * Writes the flattened sections into fieldModel, stores it as ResultData for getResult and
     * finishes with result code 100; the intent itself carries no data.
     */
    private fun setResultAndFinish() {
        val field = fieldModel
        field.barrels = getAllBarrels()
        val intent = Intent()

        DataHolder.putValue("BarrelsActivity:ARG_RESULT_CONFIG", ResultData(field), ResultData.serializer())
        setResult(100, intent)
        finish()
    }

    /**
     * Removes the selected barrels, or explains that none are selected. Afterwards mode is set to
     * Build whatever the field's action, which also leaves selection mode and hides the edit bar;
     * the empty state is refreshed when the list became empty.
     */
    private fun enterBulkEditMode() {
        val selected = getAllBarrels().filter { it.selected }
        if (selected.isEmpty()) {
            val title = getLocalizedString(2131951910)
            val message = getLocalizedString(2131951775)
            DialogHelper.infoDialog(this, title, message).show()
            return
        }
        removeCheckedBarrels(true)
        mode = ButtonAction.Build
        updateTopBar()
        updateActionBarForMode()
        if (getAllBarrels().isEmpty()) {
            updateEmptyState()
        }
    }

    /**
     * Menu action: Build fields switch to Delete and Confirm fields to Options; nothing happens
     * while the list is empty.
     */
    private fun switchActionMode() {
        if (getAllBarrels().isNotEmpty()) {
            when (fieldModel.action) {
                ButtonAction.Build -> mode = ButtonAction.Delete
                ButtonAction.Confirm -> mode = ButtonAction.Options
                else -> {}
            }
            updateActionBarForMode()
        }
    }

    /**
     * Codes pushed from App while this activity is registered; handled through postWithDelay with
     * no extra delay rather than inline.
     */
    override fun register(newBarcode: String, barcodeType: BarcodeNameResolver?) {
        this.postWithDelay(0.0f) { addBarcode(newBarcode, false) }

    }

    /**
     * Adds the current selection mode to each row bound by the base class.
     */
    override fun bindItemHolder(position: Int, holder: RecyclerView.ViewHolder?, colorOverride: Int?) {
        super.bindItemHolder(position, holder, colorOverride)
        if (holder is BarrelModel.RowHolder) {
            holder.setDeleteMode(inSelectionMode)
        }
    }

    /**
     * Count of checked barrels, or selected ones in Delete mode, as reported to the base class.
     */
    override fun getItemCount2(): Int {
        return countCheckedBarrels()
    }

    /**
     * Configures a new row for this field: action button or caption depending on hasStateOptions,
     * icon when detail templates exist, and a checkbox in Confirm mode.
     */
    override fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder? {
        if (holder is BarrelModel.RowHolder) {
            val rowBinding = holder.binding
            rowBinding.actionButton.setGoneWhenFlag(!fieldModel.hasStateOptions)
            rowBinding.captionView.setGoneWhenFlag(fieldModel.hasStateOptions)
            rowBinding.iconView.setGoneWhenFlag(!hasHeaderValues())
            // Without the icon the content gets a 16 dp left inset; 16 is used as-is when
            // resources are unavailable.
            val padding = if (hasHeaderValues()) {
                0
            } else {
                App.appContext().resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, it.displayMetrics).toInt()
                } ?: 16
            }
            rowBinding.barrelsListRowContent.setPadding(padding, 0, 0, 0)
            rowBinding.checkBox.setGoneWhenFlag(mode != ButtonAction.Confirm)
        }
        return holder
    }

    /**
     * Accepts results with code 100 from the scanner ("simpleBarcodeResult" extra) or the keyboard
     * ("result" extra); other request codes, a missing extra or a blank value are ignored. The
     * code is added after a 0.05 delay with forceDelay set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 100 && data != null) {
            val id = when (requestCode) {
                SimpleBarcodeScannerActivity.requestCode -> {
                    data.getStringExtra("simpleBarcodeResult") ?: return
                }
                KeyboardInputActivity.getConfiguredValue() -> {
                    data.getStringExtra("result") ?: return
                }
                else -> return
            }

            if (id.isNotBlank()) {
                this.postWithDelay(0.05f) {
                    addBarcode(id, true)
                }
            }
        }
    }

    /**
     * Back leaves Delete mode first; otherwise it goes through the unsaved-changes check.
     */
    override fun onBackPressed() {
        if (inDeleteMode) {
            exitEditMode()
        } else {
            confirmDiscardChanges()
        }
    }

    /**
     * Restores configuration, builds the sections on a fresh start, sets up the adapter with its
     * expandable extension and stable ids, fills it with one header per section followed by its
     * barrels, and attaches listeners. If restoring fails the exit dialog is shown and the method
     * returns before any content view is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = MainScreenBinding.inflate(layoutInflater)
        // A saved state means recreation, so sections are taken from DataHolder instead of
        // rebuilt.
        val shouldMapObjects = savedInstanceState != null
        try {
            restoreConfigState(shouldMapObjects)
            statusBarFlag = true
        } catch (error: DataHolder.ConfigStorageErrors) {
            statusBarFlag = false
            showExitDialog()
            return
        }
        val view = binding.root
        setContentView(view)

        setupToolbar()
        bindViews()

        bottomEditBar.setGoneWhenFlag(true)

        // Also rebuilds when a recreated activity found no saved sections.
        if (!shouldMapObjects || sections.isEmpty()) {
            val field = fieldModel

            // Confirm fields split into preferred barrels in section 0 and the rest in section 1,
            // which is added only when not empty; other actions keep one section.
            if (field.action == ButtonAction.Confirm) {
                val preferred = mutableListOf<BarrelModel>()
                val notPreferred = mutableListOf<BarrelModel>()
                val items = field.barrels.map { it.copyWithoutFlags() }
                for (value in items) {
                    if (value.preferred) {
                        preferred.add(value)
                    } else {
                        notPreferred.add(value)
                    }
                }

                sections = mutableListOf(BarrelListSection(preferred))
                if (notPreferred.isNotEmpty()) sections.add(BarrelListSection(notPreferred))
            } else {
                val items = field.barrels.map { it.copyWithoutFlags() }
                sections = mutableListOf(BarrelListSection(items))
            }
        }

        val addNewTitle = getLocalizedString(2131951777)
        supportActionBar?.setTitle(addNewTitle)

        syncModeFromModel()
        val field = fieldModel
        // The top bar label depends on the field's action, not on mode.
        val emptyText =
            if (field.action == ButtonAction.Confirm) field.confirmLabel else field.buildLabel
        topBar.setLabel(emptyText)
        updateActionBarForMode()

        // A new adapter replaces the one created at declaration; ids must be stable and unique
        // across headers and barrels.
        adapter = SelectableAdapter()
        adapter.setHasStableIds(true)
        adapter.listener = this
        expandableExtension = ExpandableExtension(adapter)
        adapter.addExtension(expandableExtension)
        val divider = DividerDecoration(this, 2131034185)
        recycleView.layoutManager = CenterSnappingLayoutManager(this)
        recycleView.addItemDecoration(divider)
        recycleView.isNestedScrollingEnabled = false
        recycleView.adapter = adapter
        val animator = SlideFadeItemAnimator()
        animator.setAddDuration(180)
        animator.setRemoveDuration(180)
        animator.setChangeDuration(180)
        animator.setMoveDuration(180)
        recycleView.setItemAnimator(animator)
        recycleView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onScrollSettled()
                }
            }
        })

        // Templates are rendered to HTML once and attached to barrels by extraDetailKey; barrels
        // whose key has no template get null.
        for ((id, value) in field.detailTemplates) {
            labelCache[id] = HtmlBuilder.toHtml(value)
        }
        for (barrel in getAllBarrels()) {
            barrel.extraDetailText = labelCache[barrel.extraDetailKey]
        }

        // Headers get negative ids -(index + 1) and barrels positive ids counting from 1, so they
        // never collide. Example: sections of 2 and 1 barrels give -1, 1, 2, -2, 3.
        var identifier = 0L
        for ((index, section) in sections.withIndex()) {
            val header = createListItem(index).apply { this.identifier = -(index + 1).toLong() }
            adapter.add(header)
            // Each barrel gets one ExtraInfoItem child, shown when expanded, and its (section,
            // index) pair.
            val items = section.barrels.mapIndexed { index2, barrel ->
                barrel.withDetailItems(listOf(BarrelModel.ExtraInfoItem(barrel.extraDetailText)))
                    .withSectionPosition(Pair(index, index2))
            }.map { it.also { item -> item.identifier = ++identifier } }.toList()
            adapter.add(items)
        }

        updateTopBar()

        // Listeners are attached after the adapter is filled; the three buttons map to barcode,
        // text input and bulk edit.
        bindListeners()

        binding.backButton.setOnClickListener { onBarcodeButtonClick(it) }
        binding.menuButton.setOnClickListener { onTextButtonClick(it) }
        binding.retryButton.setOnClickListener { onBulkEditButtonClick(it) }
    }

    /**
     * Rebuilt on each invalidateOptionsMenu: Build offers the mode switch and confirm items,
     * Confirm just the confirm item, and other modes none.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.clear()
        when (mode) {
            ButtonAction.Build -> {
                menu.addMenuItemWithIcon(2131297274,
                    2131952883,
                    2131165566
                )
                menu.addMenuItemWithIcon(2131297267, 2131952878, 2131165755)
            }
            ButtonAction.Confirm -> {
                menu.addMenuItemWithIcon(2131297267, 2131952878, 2131165755)
            }
            else -> {}
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * One item id routes to onConfirmClick and the other to switchActionMode; every item,
     * including home, still reaches the base implementation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            2131297267 -> {
                onConfirmClick()
            }
            2131297274 -> {
                switchActionMode()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Paired with addListener in onResume so register receives codes only between onResume and
     * onPause.
     */
    override fun onPause() {
        super.onPause()
        App.removeListener(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant re-enables the barcode button and starts scanning; a denial leaves it dimmed to
        // 0.75 alpha and disabled, except that when Android still allows a rationale the user is
        // offered to ask again.
        if (requestCode == cameraRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                barcodeButton.setAlpha(1.0f)
                barcodeButton.setEnabled(true)
                launchBarcodeScanner()
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // User denied permission but didn't check "Don't ask again"
                val title = getLocalizedString(2131952034)
                val accept = getLocalizedString(2131952031)
                val cancel = getLocalizedString(2131952030)
                val message = getLocalizedString(2131952032)
                DialogHelper.confirmDenySheet(
                    this,
                    title,
                    accept,
                    cancel,
                    message,
                    confirmAction = {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.CAMERA),
                            getCameraRequestCode()
                        )
                    },
                    denyAction = {
                        barcodeButton.setAlpha(0.75f)
                        barcodeButton.setEnabled(false)
                    }
                ).show()
            } else {
                // User denied and checked "Don't ask again" or system prevented it
                barcodeButton.setAlpha(0.75f)
                barcodeButton.setEnabled(false)
            }
        }
    }


    /**
     * Registers for pushed codes, refreshes the empty state and opens the start input once. The
     * barcode start is skipped on enterprise devices.
     */
    override fun onResume() {
        super.onResume()
        App.addListener(this)

        if (!isResumed()) {
            return
        }
        updateEmptyState()
        when (initialView) {
            BarrelInputMode.TextInput -> openTextInput()
            BarrelInputMode.Barcode -> if (!App.isEnterpriseDevice()) startBarcodeScan()
            else -> {}
        }
        // Consumed so later resumes, for example returning from the scanner, do not reopen the
        // input; onSaveInstanceState then stores None.
        initialView = BarrelInputMode.None
    }

    /**
     * Saves fieldModel, initialView and sections under activityConfigUuid; restoreConfigState
     * reads both back when onCreate receives a saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        DataHolder.save(
            activityConfigUuid,
            "BarrelsActivity:ARG_ACTIVITY_CONFIG",
            ActivityConfiguration(fieldModel, initialView),
            ActivityConfiguration.serializer()
        )
        DataHolder.save(
            activityConfigUuid,
            "BarrelsActivity:ARG_INTERNAL_CONFIG",
            InternalConfiguration(sections),
            InternalConfiguration.serializer()
        )
    }

    /**
     * Up navigation mirrors back: leave Delete mode, or run the discard check.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (inDeleteMode) {
            this.exitEditMode()
        } else {
            this.confirmDiscardChanges()
        }
        return false
    }

    /**
     * Barrels of one list section, usable both as a Parcelable and with kotlinx serialization.
     */
    @Serializable
    private class BarrelListSection : ParcelableItem {
        var barrels: MutableList<BarrelModel>
        /**
         * Set from the checked barrels at construction and by setAllChecked, and parceled after
         * the list.
         */
        private var checkedCount: Int

        /**
         * Reads in the order writeToParcel writes: the barrel list, then checkedCount.
         */
        private constructor(parcel: Parcel) {
            val list = ArrayList<BarrelModel>()
            parcel.readList(list, BarrelModel::class.java.classLoader)
            barrels = list.toMutableList()
            checkedCount = parcel.readInt()
        }

        constructor(barrels: List<BarrelModel>) {
            this.barrels = barrels.toMutableList()
            this.checkedCount = barrels.count { it.checked }
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeList(barrels.toList())
            dest.writeInt(checkedCount)
        }

        /**
         * Sets every barrel's checked flag and the count to the list size or zero.
         */
        fun setAllChecked(checked: Boolean) {
            barrels.forEach { it.checked = checked }
            checkedCount = if (checked) barrels.size else 0
        }

        /**
         * CREATOR is the static factory that Android's Parcelable mechanism looks up to rebuild
         * sections from a parcel.
         */
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BarrelListSection> {
                override fun createFromParcel(source: Parcel): BarrelListSection {
                    return BarrelListSection(source)
                }

                override fun newArray(size: Int): Array<BarrelListSection?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
