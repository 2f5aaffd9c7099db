/*
 * Shows a list of field groups as rows in a two-column grid. Each group becomes a section header,
 * or a plain spacer header in header mode, followed by one form row per field, and the list ends
 * with a spacer and an add button. `groups` is the data: `reloadFields` rebuilds every row from
 * it, while `addGroup` inserts one group in place just before the last two rows. Subclasses supply
 * titles, the button label and how a new group is made. Edit mode dims and disables field rows and
 * lets a header's button remove that group's rows; `endEditMode` then drops the groups whose
 * header is gone and rebuilds the list. Tag maps on rows hold "span", "sectionNumber" and "index",
 * which the span lookup, group lookup and tap tracking read back.
 */
package com.ixrozo.norvano.fragments.common

import app.form.InputField
import com.mikepenz.fastadapter.IItem

import android.content.res.Resources
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import app.form.ModeFormItem
import app.main.ProcessFragmentContract
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import app.model2.StepsRowTaskHolder
import app.model2.TextFieldViewHolder
import app.model2.ValidatedTextFieldViewHolder
import app.pager.SectionHeaderItem
import com.mikepenz.itemanimators.AlphaCrossFadeAnimator
import com.ixrozo.norvano.ActionButtonCell
import com.ixrozo.norvano.App
import com.ixrozo.norvano.disableItemAnimator
import com.ixrozo.norvano.enableDefaultItemAnimator
import com.ixrozo.norvano.GridSpacingDecoration
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.IOperationValidator
import com.ixrozo.norvano.postWithDelay

abstract class BaseAddingGroupFieldsFragment<T : IBaseFieldGroup> : BaseProcessFragment(),
    ProcessFragmentContract, IOperationValidator {

    companion object

    /**
     * True between `startEditMode` and `endEditMode`; `bindViewHolder` dims rows while it is set,
     * and `deleteCellUnit` acts only then.
     */
    protected var isEditing = false
    /**
     * Set when a delete removes rows; `endEditMode` reads it to prune `groups` and rebuild, then
     * clears it.
     */
    protected var isAddingMode = false
    /**
     * True for a short delay after each edit-mode switch, and handed to header holders in
     * `bindViewHolder`.
     */
    protected var needsRefresh = false
    /**
     * Read from the SHOULD_ADD_INITIAL_GROUP_ITEMS argument in `onCreateView`. When true, the last
     * remaining section cannot be deleted.
     */
    protected var shouldAddInitialGroup = false
    /**
     * The slot within its group of the last tapped field, taken from the row's "index" tag; null
     * until a tap.
     */
    protected var lastFieldIndex: Int? = null

    /**
     * A group's position here is the section number stored in row tags, so replacing the list in
     * `removeUnusedGroups` renumbers later groups.
     */
    protected open var groups: MutableList<T> = mutableListOf()

    protected abstract fun getActionButtonLabel(): String
    protected abstract fun getSectionTitle(number: Int): String
    protected abstract fun addNewGroupUnit()

    protected abstract fun usesHeaderMode(): Boolean

    override fun isHeaderFree() = true

    override fun requestValidation() {
        showEmptyMandatoryReviewDialog()
    }

    override fun validate(callback: () -> Unit) {
        showEmptyMandatoryReviewDialog(callback)
    }

    override val isReportingScroll: Boolean get() = true

    override fun isValid(): Boolean {
        // `findFirstEmptyMandatoryIndex` returns -1 when no mandatory field is empty, and only
        // then is the page valid.
        val firstEmptyMandatoryIndex = findFirstEmptyMandatoryIndex()
        return firstEmptyMandatoryIndex == -1
    }

    override fun getErrorCount(): Int = getPageIndex()

    override fun getPageIndex(): Int {
        // -1 when the fragment has no arguments; Bundle.getInt gives 0 if arguments exist but lack
        // the key.
        return arguments?.getInt("PAGE_INDEX") ?: -1
    }

    /**
     * Returns the span value for a given data position as an Int.
     */
    private fun getSpanForPosition(pos: Int): Int {
        // The grid has 2 columns, so a form row whose "span" tag is 1 shares its line with the
        // next field, and 2 fills the line. A missing or non-Int tag falls back to 2.
        val item = modelAdapter.getAdapterItem(pos)
        return if (item is ModeFormItem) {
            val tagMap = item.tag as? Map<*, *>
            val span = tagMap?.get("span")
            if (span is Int) span else 2
        } else
            2 // Other item types take the full row.
    }

    /**
     * Called to get the span for the first group's header.
     */
    protected open fun getFirstGroupSpan() = 0

    /**
     * The value goes into the top padding of group 0's header in `loadItemsToAdapter` and
     * `addGroup`; other groups get 15.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // Read here, before `onActivityCreated`, because `addInitialGroupIfEmpty` depends on it.
        shouldAddInitialGroup = arguments?.getBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS") ?: false

        val recyclerView = recyclerView
        // Two columns, and the span lookup asks `getSpanForPosition` for each row, so each row's
        // width comes from its tag.
        val layoutManager = GridLayoutManager(inflater.context, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return getSpanForPosition(position)
                }
            }
        }
        recyclerView.layoutManager = layoutManager


        recyclerView.scrollToPosition(0)

        // Add spacing
        val spacingInPixels = 1f
        // Converts 1 dp to pixels for the decoration, so a screen of density 3 gets 3 px; without
        // resources it falls back to 1 px.
        val resources: Resources? = App.compositionRoot.resources
        val spacingInPixels2 = if (resources != null) {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                spacingInPixels,
                resources.displayMetrics
            ).toInt()
        } else 1
        recyclerView.addItemDecoration(GridSpacingDecoration(spacingInPixels2))
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The rows are built from `groups` first; only if `groups` is still empty is a starting
        // group added through the subclass.
        reloadFields()
        addInitialGroupIfEmpty()

    }

    fun getAllGroups(): MutableList<T>{
        return groups
    }

    fun getGroupCount(): Int {
        return groups.size
    }

    protected fun findGroupForItem(fromItem: GenericItem): IBaseFieldGroup?{

        (fromItem.tag as? Map<*, *>)?.let { tagMap ->
            val sectionIndex = (tagMap["sectionNumber"] as? Int)
            // Only field rows carry "sectionNumber", so headers and the button give null, and so
            // does an index past the end of `groups`.
            sectionIndex?.let { i ->
                return groups.getOrNull(i)
            }
        }
        return null

    }


    private fun addInitialGroupIfEmpty() {
        // Goes through the overridable `shouldAddInitialGroup()` rather than the flag, so a page
        // can change the rule.
        if(groups.isEmpty() && shouldAddInitialGroup()){
            addNewGroupUnit()
        }
    }

    override fun setupAdapterHooks() {
        super.setupAdapterHooks()

        // Replaces the bind listener. The super call keeps the default binding; step rows are then
        // limited to one label line, and the edit-mode styling in `bindViewHolder` is applied on
        // every bind.
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>() {
            override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
                super.onBindViewHolder(viewHolder, position, payloads)

                when(viewHolder){
                    is StepsRowTaskHolder -> {
                        viewHolder.label.maxLines = 1
                    }
                }

                bindViewHolder(viewHolder, position, payloads)

            }
        }

        // Taps anywhere on the add-button row create a group through `addNewGroupUnit`.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is ActionButtonCell.ActionButtonViewHolder) {
                    viewHolder.itemView
                } else null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                when (item) {
                    is ActionButtonCell -> {
                        addNewGroupUnit()
                    }
                }
            }
        })

        // Binds only to a section header's action button, so its taps reach `deleteCellUnit` with
        // the header's adapter position.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (viewHolder is SectionHeaderItem.HeaderViewHolder) {
                    viewHolder.actionButton
                } else null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                deleteCellUnit(position, item)
            }
        })

    }

    /**
     * Core (common) item deletion logic. Can be overriden if additional logic is needed.
     */
    protected open fun deleteCellUnit(position: Int, item: GenericItem, sectionIndex: Int = 0){
        // Scans from the row after the header to the next header or the add button. `endIndex`
        // ends up as the number of rows from the header up to that boundary, which `removeRange`
        // takes as a count. Example: header at 5, fields at 6–8 and the next header at 9 give
        // endIndex 4, which removes rows 5–8.
        if (item is SectionHeaderItem && isEditing) {
            val startIndex = position + 1
            var endIndex = 0

            for (i in startIndex until modelAdapter.adapterItemCount) {
                val nextItem = modelAdapter.getAdapterItem(i)
                if (nextItem is SectionHeaderItem || nextItem is ActionButtonCell) {
                    endIndex = i - position
                    break
                }
            }

            // Reads the flag field, not the overridable method. `groups` is left untouched here;
            // `isAddingMode` defers that to `endEditMode`.
            if (!(shouldAddInitialGroup && countSectionHeaders() == 1)) { // keep the last group when an initial group is required
                isAddingMode = true
                modelAdapter.removeRange(position, endIndex)
            }

        }

    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        super.bindViewHolder(viewHolder, position, payloads)
        if (viewHolder is SectionHeaderItem.HeaderViewHolder) {
            viewHolder.updateState(isEditing, needsRefresh)
        }

        // Holders are recycled, so both states must be written on every bind: rows are at 60%
        // alpha and disabled while editing, and back to full and enabled otherwise.
        val alphaValue = if (isEditing) 0.6f else 1.0f
        if(viewHolder is FieldViewHolder5){
            viewHolder.itemView.alpha = alphaValue
            viewHolder.itemView.isEnabled = !isEditing
        }

        if(viewHolder is TextFieldViewHolder) {
            viewHolder.editText.isEnabled = !isEditing
        }

        if(viewHolder is ValidatedTextFieldViewHolder) {
            viewHolder.editText.isEnabled = !isEditing
        }

        if(viewHolder is ActionButtonCell.ActionButtonViewHolder) {
            viewHolder.itemView.alpha = alphaValue
            viewHolder.itemView.isEnabled = !isEditing
        }
    }

    override fun notifyFieldClick(
        fragment: Fragment,
        fieldViewModel: ModeFormItem,
        view: View,
        viewHolder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val tagMap = fieldViewModel.tag as? Map<*, *>
        // Records which slot was tapped before the shared click handling runs.
        lastFieldIndex = tagMap?.get("index") as Int?
        super.notifyFieldClick(fragment, fieldViewModel, view, viewHolder, position)
    }

    private fun countSectionHeaders(): Int{
        return modelAdapter.adapterItems.count{item ->
            item is SectionHeaderItem
        }
    }

    override fun startEditMode(animate: Boolean) {

        isEditing = true
        needsRefresh = true
        // A full rebind lets every visible holder take the new edit state; `needsRefresh` is reset
        // once `postWithDelay(0.1f)` fires.
        fastAdapter.notifyAdapterDataSetChanged()

        context?.run {
            postWithDelay(0.1f) {
                needsRefresh = false
            }
        }
    }

    override fun endEditMode(animate: Boolean, hideCheckmarks: Boolean) {

        isEditing = false
        needsRefresh = true

        // Only after a delete. Unused groups are pruned only when `animate` is false;
        // `reloadFields` then rebuilds the rows from `groups`, which renumbers the section titles.
        if (isAddingMode) {
            isAddingMode = false

            if(!animate){
                removeUnusedGroups()
            }

            reloadFields()
        }

        fastAdapter.notifyAdapterDataSetChanged()

        context?.run {
            postWithDelay(0.1f) {
                needsRefresh = false
            }
        }

        recyclerView.smoothScrollToPosition(0)

    }

    /**
     * Drops the groups whose section header is no longer in the adapter.
     */
    protected open fun removeUnusedGroups(){
        // Collects the "index" tags of SectionHeaderItem rows still in the adapter; other rows map
        // to null and are filtered out.
        val groupsUsed = modelAdapter.adapterItems.map { adapterItem ->
            (adapterItem as? SectionHeaderItem)?.tag?.let { tagMap ->
                val sectionNumber = (tagMap as? Map<*, *>)?.get("index") as? Int
                sectionNumber
            }
        }.filterNotNull().toSet()

        // Example: with groups 0, 1 and 2 and header 1 deleted, the set is {0, 2}, and old groups
        // 0 and 2 become groups 0 and 1.
        this.groups = this.groups.filterIndexed { index, _ ->
            groupsUsed.contains(index)
         }.toMutableList()

        // Tells the validator, because the set of groups has changed.
        operationValidator?.onStepInputChanged()
    }

    protected fun reloadAdapter(
        fragment: BaseAddingGroupFieldsFragment<T>,
        firstGroupPosition: Int,
        lastGroupPosition: Int,
        firstPosition: Int
    ){

        // The item animator is off while rows are removed and re-added from `firstPosition`, and
        // the default one returns after `postWithDelay(0.2f)`.
        fragment.recyclerView2.disableItemAnimator()
        modelAdapter.removeRange(lastGroupPosition - firstGroupPosition - 1, modelAdapter.adapterItemCount - lastGroupPosition + firstGroupPosition + 1)
        loadItemsToAdapter(firstPosition)
        context?.run {
            postWithDelay(0.2f) {
                fragment.recyclerView2.enableDefaultItemAnimator()
            }
        }
    }

    fun resetItemsAndRefresh(newItems: List<T>) {
        // Replaces the contents of the existing list in place, rebuilds all rows with animation
        // off, and installs the cross-fade animator after the delay.
        recyclerView.disableItemAnimator()
        groups.clear()
        groups.addAll(newItems)
        reloadFields()
        requireContext().postWithDelay(0.2f) {
            enableItemAnimator()
        }
    }

    protected fun enableItemAnimator() {
        // Add, remove, change and move animations all last 180 ms.
        val animator: RecyclerView.ItemAnimator = AlphaCrossFadeAnimator()
        animator.addDuration = 180L
        animator.removeDuration = 180L
        animator.changeDuration = 180L
        animator.moveDuration = 180L
        recyclerView.itemAnimator = animator
    }

    override fun reloadFields() {
        // Resulting order: top spacer (-3000), the page's own rows, each group's header and
        // fields, then a spacer (-2000) and the add button (-2001).
        modelAdapter.clear()
        modelAdapter.add(Header("", null, paddingTop = 0).apply { identifier = -3000L })
        // A page's own leading rows go in before the groups.
        onDataLoaded(groups.size)

        loadItemsToAdapter()
    }

    /**
     * Core (common) item loading logic. Can be overriden if additional logic is needed.
     */
    protected open fun loadItemsToAdapter(firstIndex: Int = 0){

        val groupsCount = groups.size

        for (index in firstIndex until groupsCount) {

            val group = groups[index]

            // Top padding of each group's header: group 0 uses `getFirstGroupSpan()`, the rest use
            // 15.
            val span = if (index == 0) getFirstGroupSpan() else 15

            if(!usesHeaderMode()) {
                // The header id is -(index + 1000), so group 2 gets -1002, apart from the fixed
                // spacer and button ids. Its "index" tag is what `removeUnusedGroups` reads.
                modelAdapter.add(SectionHeaderItem(
                    title = getSectionTitle(index + 1),
                    topPadding = span,
                    backgroundId = 2131034908
                ).apply { tag = mapOf("index" to index)
                    identifier = -(index + 1000).toLong() })
            } else {
                modelAdapter.add(  Header("", null, paddingTop = span).
                apply { identifier = -(index + 1000).toLong() } )
            }

            addSectionItems(group, index)

        }

        // These two rows always close the list; `addGroup` relies on that by inserting at count -
        // 2.
        modelAdapter.add( Header("", null, paddingTop = 15).
        apply { identifier = -2000L })

        modelAdapter.add( ActionButtonCell(
            title = getActionButtonLabel(),
            2131165486
        ).apply { identifier = -2001L })
    }

    protected open fun addSectionItems(group: IBaseFieldGroup, number: Int){
        for (i in 0 until group.getSize()) {
            // Null slots are skipped, but `i` still counts them, so the "index" tag is the slot
            // number rather than the row's order within the section.
            val field: FieldModel = group[i] ?: continue
            highlightInvalidField(field)

            modelAdapter.add(
                ModeFormItem(field,
                    mode = FieldViewHolder5.ViewMode.Compact, 70).
                apply { tag = mapOf(
                        "span" to group.getFieldIndexAt(i),
                        "sectionNumber" to number,
                        "index" to i) }
            )
        }
    }


    /**
     * Adds and displays a new Group as a new section item.
     */
    protected fun addGroup(groupToUse: T) {
        // The new group's section number is its position after the add.
        val index = groups.size
        groups.add(groupToUse)

        val totalSize = modelAdapter.adapterItemCount
        // Checked after the add, so the very first group gets the first-group padding.
        val span = if (groups.size == 1) getFirstGroupSpan() else 15

        if(!usesHeaderMode()) {
        // Inserts before the trailing spacer and button. With 10 rows, the header goes to 8, the
        // fields to 9, 10 and so on, and the last two rows shift down.
        modelAdapter.add(totalSize - 2,
            SectionHeaderItem(
                title = getSectionTitle(index + 1),
                topPadding = span
            ).apply { tag = mapOf("index" to index)
                identifier = -(index + 1000).toLong() })
        } else {
            modelAdapter.add(totalSize - 2, Header("", null,
                paddingTop = span).
            apply { identifier = -(index + 1000).toLong() })
        }


        // The pre-increment places the first field directly after the header, and each further
        // field after the one before it.
        var fieldPosition = totalSize - 2
        for (i in 0 until groupToUse.getSize())  {
            val field: FieldModel = groupToUse[i] ?: continue
            highlightInvalidField(field)

            modelAdapter.add(++fieldPosition,
                ModeFormItem(field,
                    mode = FieldViewHolder5.ViewMode.Compact, 70).
                apply { tag = mapOf(
                        "span" to groupToUse.getFieldIndexAt(i),
                        "sectionNumber" to index,
                        "index" to i) })
        }

        // Scrolls to the end only when groups existed before, so adding the first group leaves the
        // scroll position alone.
        if (groups.size > 1) {
            recyclerView2.smoothScrollToPosition(modelAdapter.adapterItemCount - 1)
        }
    }



    override fun showErrors() {
        markAllMandatoryErrors()
    }

    /** The group index of a field's group, under the name the vessel page uses. */
    protected fun indexOfField(fieldModel: FieldModel): Int = indexOfGroupContaining(fieldModel)

    /** The slot within its group of the field last tapped. */
    protected fun currentSlot(): Int? = lastFieldIndex

    /** Rebinds the rows of group [groupIndex], given the adapter [position] of its field at [slot]. */
    protected fun updateGroupSlot(slot: Int, position: Int, groupIndex: Int) {
        // An unknown group index is ignored.
        val group = groups.getOrNull(groupIndex) ?: return
        // A vessel's details can bring rows of their own (batch, dips): then the list is built again.
        val shown = modelAdapter.adapterItems.count { ((it as? ModeFormItem)?.tag as? Map<*, *>)?.get("sectionNumber") == groupIndex }
        // If the group's row count differs from its size, everything is rebuilt. Otherwise,
        // `position - slot` is the group's first field row: slot 2 at position 12 refreshes from
        // row 10 for `getSize()` rows.
        if (shown != group.getSize()) return reloadFields()
        fastAdapter.notifyAdapterItemRangeChanged(position - slot, group.getSize())
    }

    /** Called as the rows are rebuilt, before the groups are added: a page's own leading rows. */
    protected open fun onDataLoaded(totalCount: Int) {}

    /** A page's reaction to its host switching edit mode on or off. */
    protected open fun onEditModeChanged(editable: Boolean, isReload: Boolean) {}

    protected open fun onModeChanged(isEditMode: Boolean) {}

    protected open fun onItemInserted(index: Int, item: IItem<*>, position: Int) {}

    /** The title of the section that holds group [index]. */
    protected open fun sectionTitle(index: Int): String = getSectionTitle(index + 1)

    protected open fun hasNoItems(): Boolean = groups.isEmpty()

    /** The entry settings of the row at [position], for pages whose rows take a typed entry. */
    protected open fun createFormItem(position: Int): InputField? = null


    /** Whether the page starts with one empty group; the shouldAddInitialGroup flag by default. */
    protected open fun shouldAddInitialGroup(): Boolean = shouldAddInitialGroup

    /**
     * A linear scan that returns the first group containing the field, or -1 when no group does.
     */
    protected fun indexOfGroupContaining(fieldModel: FieldModel): Int {
        for ((index, group) in groups.withIndex()) {
            if (group.containsField(fieldModel)) {
                return index
            }
        }

        return -1
    }

}
