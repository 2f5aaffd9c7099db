/*
 * Shows a list of field groups as a two-column grid of sections, and lets the user open fields,
 * add sections and, in a selection mode, remove whole sections. items2 is the data source, and
 * resetAdapterItems rebuilds the adapter from it: a leading Header, then for each group a
 * SectionHeaderItem followed by one ModeFormItem per non-null field, then a trailing Header and an
 * add-section ActionButtonCell. Removing sections changes only adapter rows. toggleEditMode later
 * either trims items2 to the groups whose headers survived or rebuilds from the untouched list on
 * cancel. Subclasses supply labels, permission checks, the add dialog and the header, and call
 * addSection to append groups.
 */
package app.vessel

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.form.ModeFormItem
import app.model2.FieldModel
import app.model2.FieldViewHolder5
import app.model2.StepsRowViewHolder2
import app.pager.SectionHeaderItem
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.ActionButtonCell
import com.ixrozo.norvano.GridSpacingDecoration
import com.ixrozo.norvano.OverlayDetailsLayout
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getHtmlString
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.postWithDelay
import com.ixrozo.norvano.activity.CollapsibleSectionItem
import com.ixrozo.norvano.activity.FieldsFormActivity
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.Header
import com.ixrozo.norvano.fragments.IFieldsFormModelItem
import com.ixrozo.norvano.fragments.common.IBaseFieldGroup
import com.ixrozo.norvano.DialogHelper.FieldFlag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericFastAdapter
import com.mikepenz.fastadapter.adapters.ModelAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnBindViewHolderListenerImpl
import com.ixrozo.norvano.ResourceUtils

abstract class FormActivity : FieldsFormActivity() {

    /**
     * Returns the grid span for an adapter row. Field rows use the "span" value stored in their
     * tag, while every other row, or a field row without that value, takes both columns of the
     * 2-column grid. GridLayoutManager expects a result from 1 to its span count.
     */
    private fun getSpanForPosition(position: Int): Int {
        val item = modelAdapter.getAdapterItem(position)
        return if (item is ModeFormItem) {
            // Check if it's our custom field item
            val tag = item.tag as? Map<*, *>
            tag?.get("span") as Int? ?: 2
        } else {
            2 // default span
        }
    }

    /**
     * Appends a header and field rows for each group from startPos on, then the trailing spacer
     * Header and add-section button that addSection inserts in front of. It expects the leading
     * Header to be present already, as resetAdapterItems adds it.
     */
    private fun addItemsToAdapter(startPos: Int = 0) {
        for (sectionIndex in startPos until items2.size) {
            val section = items2[sectionIndex]
            val topPad = if (sectionIndex == 0) 0 else 15
            // The header tag keeps the group's index in items2 so the remove hook and
            // toggleEditMode can map the row back to its group. Each group also gets its own
            // negative identifier; for example, group 2 gets -1002.
            modelAdapter.add(SectionHeaderItem(getSectionPrefix() + " " + (sectionIndex + 1), topPadding = topPad).apply { tag = mapOf("index" to sectionIndex) }.apply { identifier = (-1000 - sectionIndex).toLong() })
            addGroupFields(section, sectionIndex)
        }

        modelAdapter.add(Header("", topPadding = 15).apply { identifier = -2000L })
        modelAdapter.add(
            ActionButtonCell(
            ResourceUtils.getHtmlString(R.string.add_section),
           R.drawable.ic_add_black
        ).apply { identifier = -2001L })
    }

    /**
     * Adds one compact row per non-null field of the group, and null slots get no row, which the
     * remove hook relies on when counting rows to delete. The tag records the span, the group
     * index and the field's slot index.
     */
    private fun addGroupFields(group: IBaseFieldGroup, groupIndex: Int) {
        for (i in 0 until group.getSize()) {
            val fieldItem = group.get(i)?.let {
                ModeFormItem(it, FieldViewHolder5.ViewMode.Compact, 70).apply { tag = mapOf("span" to group.getFieldIndexAt(i), "sectionNumber" to groupIndex, "index" to i) }
            }
            if (fieldItem != null) {
                modelAdapter.add(fieldItem)
            }
        }
    }

    /**
     * Set when section rows are removed in selection mode; toggleEditMode clears it and rebuilds
     * the list.
     */
    protected var needsRefresh = false
    /**
     * Reads the current items2 on every access, so it follows the new list when toggleEditMode
     * replaces items2.
     */
    protected val itemsList: ArrayList<IBaseFieldGroup>
        get() = items2
    protected lateinit var fastAdapter: GenericFastAdapter
    protected lateinit var modelAdapter: ModelAdapter<IFieldsFormModelItem, GenericItem>
    private val controller get() = formState
    protected var isEditing = false
    protected var isSelectionMode: Boolean = false
        private set
    /**
     * Adapter position of the field row most recently opened by a tap on the row itself.
     */
    protected var clickedPositionValue : Int?=null
        private set
    abstract fun getGroupLabel(): String
    abstract fun getSectionPrefix(): String
    protected val appActionBar: ActionBar? by lazy { supportActionBar }
    protected var items2 = ArrayList<IBaseFieldGroup>()
    abstract fun isAddEnabled(): Boolean
    abstract fun canRemoveGroupAt(headerPosition: Int): Boolean
    abstract fun canEdit(): Boolean
    /**
     * Smooth-scrolls to pos on the main thread, polls every 50 ms until the list is idle, waits
     * totalDelay more and then runs the callback. The first 50 ms wait gives the scroll time to
     * start, so the idle check cannot pass before the scroll begins. The returned Job lets a
     * caller cancel the wait.
     */
    protected fun scrollThenRun(
        pos: Int,
        totalDelay: Long,
        onScrollingFinished: () -> Unit
    ) : Job =
        GlobalScope.launch(Dispatchers.Main) {
            recyclerView.smoothScrollToPosition(pos)
            delay(50)
            while (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                delay(50)
            }
            delay(totalDelay)
            launch(Dispatchers.Main) {
                onScrollingFinished()
            }
        }

    /**
     * Overridable bind hook. Headers get the current selection and editing flags, and field rows
     * and the add button are dimmed to 70% and disabled while selection mode is on.
     */
    protected open fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        when (viewHolder) {
            is SectionHeaderItem.HeaderViewHolder -> {
                viewHolder.updateState(isSelectionMode, isEditing)
            }
        }

        val alpha = if (isSelectionMode) 0.7f else 1f
        when (viewHolder) {
            is FieldViewHolder5 -> {
                viewHolder.itemView.alpha = alpha
                viewHolder.itemView.isEnabled = !isSelectionMode
            }
        }
        when (viewHolder) {
            is ActionButtonCell.ActionButtonViewHolder -> {
                viewHolder.itemView.alpha = alpha
                viewHolder.itemView.isEnabled = !isSelectionMode
            }
        }
    }

    fun updateTitle() {
        appActionBar?.setTitle(getScreenTitle())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViews()
    }

    abstract fun showAddDialog()
    private lateinit var detailsView: OverlayDetailsLayout

    /**
     * Builds the overlay, wires the adapters, lets the subclass set up its header and then fills
     * the list from items2. setupAdapters must run before resetAdapterItems, since
     * resetAdapterItems uses modelAdapter. With no groups and adding allowed, the add dialog opens
     * at once.
     */
    protected open fun initViews() {
        detailsView = OverlayDetailsLayout(this).apply {
            attachTo(overlayWrapper)
            background = ContextCompat.getDrawable(this@FormActivity, R.color.popup_review)
        }

        appActionBar?.setTitle(getScreenTitle())
        setupAdapters()
        setupHeader()
        resetAdapterItems()

        if (itemsList.isEmpty() && isAddEnabled()) {
            showAddDialog()
        }
    }

    /**
     * Puts a single ModelAdapter inside the FastAdapter, so adapter positions equal list
     * positions, then installs click handling, bind styling, the two-column layout and spacing.
     */
    protected fun setupAdapters() {
        // Items that aren't a GenericItem map to null.
        modelAdapter = ModelAdapter { item: IFieldsFormModelItem -> item as? GenericItem }
        fastAdapter = FastAdapter.with(listOf(modelAdapter))

        // A field row opens the form controller for its model, with the tapped view and holder.
        // The add cell opens the add dialog. A collapsible section animates its expand state and,
        // when open, scrolls to its last sub item: at position 4 with 3 sub items it scrolls to 7.
        // Returning false leaves the click unconsumed.
        fastAdapter.onClickListener = { view, _, item, position ->
            if (item is ModeFormItem) {
                clickedPositionValue = position
                controller.showFromActivity(this, item.model, view, recyclerView.getChildViewHolder(view!!), position)
            } else if (item is ActionButtonCell) {
                showAddDialog()
            }
            if (item is CollapsibleSectionItem) {
                val sectionHolder = recyclerView.findContainingViewHolder(view!!) as? CollapsibleSectionItem.CollapsibleSectionViewHolder
                sectionHolder?.updateExpandState(item.isExpanded, true)
                if (item.isExpanded) {
                    // Bring the last expanded sub item into view
                    recyclerView.smoothScrollToPosition(position + item.subItems.size)
                }
            }
            false
        }
        // The first bind swaps this listener for one that applies the selection styling inline and
        // then calls onBindItemViewHolder, while the first bind itself only calls the hook. From
        // then on every bind runs the base styling, even if a subclass overrides the hook without
        // calling super.
        fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>(){
            override fun onBindViewHolder(
                viewHolder: RecyclerView.ViewHolder,
                position: Int,
                payloads: List<Any>
            ) {

                super.onBindViewHolder(viewHolder, position, payloads)
                fastAdapter.onBindViewHolderListener = object : OnBindViewHolderListenerImpl<GenericItem>(){
                    override fun onBindViewHolder(
                        viewHolder: RecyclerView.ViewHolder,
                        position: Int,
                        payloads: List<Any>
                    ) {
                        super.onBindViewHolder(viewHolder, position, payloads)
                        when (viewHolder) {
                            is SectionHeaderItem.HeaderViewHolder -> {
                                viewHolder.updateState(isSelectionMode, isEditing)
                            }
                        }

                        val alpha = if (isSelectionMode) 0.7f else 1f
                        when (viewHolder) {
                            is FieldViewHolder5 -> {
                                viewHolder.itemView.alpha = alpha
                                viewHolder.itemView.isEnabled = !isSelectionMode
                            }
                        }
                        when (viewHolder) {
                            is ActionButtonCell.ActionButtonViewHolder -> {
                                viewHolder.itemView.alpha = alpha
                                viewHolder.itemView.isEnabled = !isSelectionMode
                            }
                        }
                        onBindItemViewHolder(viewHolder, position, payloads)
                    }
                }
                onBindItemViewHolder( viewHolder, position, payloads)
            }
        }
        // Tapping anywhere on the add-section cell opens the add dialog.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return when (viewHolder) {
                    is ActionButtonCell.ActionButtonViewHolder -> viewHolder.itemView
                    else -> null
                }
            }

            override fun onClick(v: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                if (item is ActionButtonCell) {
                    showAddDialog()
                }
            }
        })

        // Acts on the header's action button only in selection mode. It finds the group through
        // the header's tag and, when adding is enabled, asks canRemoveGroupAt first. items2 stays
        // untouched here, so the stored indexes of the other headers stay valid until
        // toggleEditMode trims the list.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? SectionHeaderItem.HeaderViewHolder)?.actionButton
            }

            override fun onClick(v: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                if (item is SectionHeaderItem && isSelectionMode) {
                    val index = (item.tag as? Map<*, *>)?.get("index") as? Int ?: return
                    val dataItem = items2[index]
                    val itemCount = dataItem.getSize()
                    if (isAddEnabled()) {
                        if (!canRemoveGroupAt(index)) return
                    }
                    // For a group with four slots, one of them null, four rows go: the header and
                    // three fields.
                    needsRefresh = true
                    // Removes the header and the rows that follow it, one per non-null field,
                    // since null fields are never given rows.
                    modelAdapter.removeRange(position, (0 until itemCount).count { dataItem.get(it) != null } + 1)
                }
            }
        })

        // The switch on a steps row flips the field's string value between "true" and "false", and
        // any value other than "true", null included, becomes "true". The holder's checked state
        // flips at once, then the row is rebound. Nothing happens if the row isn't currently laid
        // out as a StepsRowViewHolder2.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? StepsRowViewHolder2)?.switchContainer
            }

            override fun onClick(v: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                if (item is ModeFormItem) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? StepsRowViewHolder2 ?: return
                    val field = item.model
                    field.stringValue = if (field.stringValue == "true") "false" else "true"
                    viewHolder.isChecked = !viewHolder.isChecked
                    fastAdapter.notifyAdapterItemChanged(position)
                }
            }
        })

        // The picklist area of a steps row opens the controller for that field, as tapping a field
        // row does, but without recording clickedPositionValue.
        fastAdapter.addEventHook(object : ClickEventHook<GenericItem>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? StepsRowViewHolder2)?.picklistContainer
            }

            override fun onClick(v: View, position: Int, fastAdapter: GenericFastAdapter, item: GenericItem) {
                if (item is ModeFormItem) {
                    val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? StepsRowViewHolder2 ?: return
                    val field = item.model
                    controller.showFromActivity(this@FormActivity, field, v, viewHolder , position)
                }
            }
        })

        // Two columns: full-width rows take span 2, and a field with span 1 takes half a row.
        val spanned = GridLayoutManager(this, 2)
        spanned.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return getSpanForPosition(position)
            }
        }
        recyclerView.layoutManager = spanned
        recyclerView.scrollToPosition(0)

        // The item spacing is 1 dp converted to pixels and truncated by toInt, so a density of 2.0
        // gives 2 px and a density of 1.5 gives 1 px. It falls back to 1 px when there are no
        // resources.
        val px = if (App.compositionRoot.resources != null)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, App.compositionRoot.resources!!.displayMetrics).toInt()
        else 1
        recyclerView.addItemDecoration(GridSpacingDecoration(px))

        recyclerView.adapter = fastAdapter
    }

    /**
     * Appends a group to items2 and inserts its header and field rows before the trailing spacer
     * and add button, the last two rows. With 10 rows, the header goes to 8, and each field then
     * goes to count - 2 again (9, then 10), right after the previous insert, which keeps the
     * fields in order. The header title uses the start-on-step string with the group label, unlike
     * the prefix label used on rebuild.
     */
    protected fun addSection(item: IBaseFieldGroup) {
        val index = items2.size
        items2.add(item)
        val headerPosition = (modelAdapter.adapterItemCount)
        val topPad = if (items2.size == 1) 0 else 15
        modelAdapter.add(headerPosition - 2, SectionHeaderItem(getHtmlString(
            R.string.start_on_step_number,
            getGroupLabel(), index + 1
        ), topPadding = topPad).apply { tag = mapOf("index" to index) }.apply { identifier = (-1000 - index).toLong() })

        for (i in 0 until item.getSize()) {
            val fieldItem =  item.get(i)?.let {
                ModeFormItem(it, FieldViewHolder5.ViewMode.Compact, 70).apply { tag = mapOf("span" to item.getFieldIndexAt(i), "sectionNumber" to index, "index" to i) }

            }
            if (fieldItem != null) {
                modelAdapter.add(modelAdapter.adapterItemCount - 2, fieldItem)
            }
        }
        recyclerView.smoothScrollToPosition(modelAdapter.adapterItemCount - 1)
    }

    /**
     * Rebuilds all rows from items2: the leading spacer Header, the groups, then the trailing
     * spacer and add button.
     */
    private fun resetAdapterItems() {
        modelAdapter.clear()
        modelAdapter.add(Header("", topPadding = 15).apply { identifier = -2000L })
        addItemsToAdapter()
    }

    abstract fun getScreenTitle(): String

    abstract fun setupHeader()


    /**
     * In selection mode the menu shows cancel and exit items, with the exit title drawn using the
     * dialog typeface span. Otherwise it shows an edit item, but only when canEdit allows. The
     * menu is rebuilt on each invalidateOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (isSelectionMode) {
            menu.addMenuItemWithIcon(R.id.action_selection_mode_cancel, R.string.action_cancel, null)
            val okItem = menu.addMenuItemWithIcon(R.id.action_selection_mode_ok, R.string.action_exit, null)
            val ssb = SpannableStringBuilder()
            appendSpannedText(ssb, ResourceUtils.getHtmlString(R.string.action_exit), DialogHelper.typefaceSpan())
            okItem.title = ssb
        } else if (canEdit()) {
            menu.addMenuItemWithIcon(R.id.action_edit, R.string.action_edit, R.drawable.ic_edit_black_24dp)
        }
        return true
    }

    /**
     * Slides the bottom button bar down by its own height to hide it and back to 0 to show it,
     * either over 250 ms or at once.
     */
    private fun setBottomButtonsVisibility(visible: Boolean, animate: Boolean = true) {
        if (animate) {
            buttonsContainer.animate().translationY(if (visible) 0f else buttonsContainer.height.toFloat())
                .setDuration(250).start()
        } else {
            buttonsContainer.translationY = if (visible) 0f else buttonsContainer.height.toFloat()
        }
    }

    /**
     * The rebind requested by notifyAdapterDataSetChanged happens on a later layout pass, so rows
     * already see isSelectionMode set below and are dimmed. The action bar drops its home button
     * and title while sections are being picked.
     */
    private fun enterSelectionMode() {
        fastAdapter.notifyAdapterDataSetChanged()
        this.postWithDelay(0.1f) {
            isEditing = false
        }

        appActionBar?.apply {
            setHomeButtonEnabled(false)
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowHomeEnabled(false)
            setTitle("")
        }
        isSelectionMode = true
        invalidateOptionsMenu()
        setBottomButtonsVisibility(false)
    }

    /**
     * Leaves selection mode; enable is true for cancel and false for exit. isEditing is true for
     * the rebind that follows and is reset after the short delay.
     */
    private fun toggleEditMode(enable: Boolean) {
        appActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_back.getTintedDrawable(R.color.colorPrimaryDark))
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setTitle(getScreenTitle())
        }

        isSelectionMode = false
        invalidateOptionsMenu()
        setBottomButtonsVisibility(true)
        isSelectionMode = false
        isEditing = true

        // Runs only when rows were removed. On exit, items2 keeps just the groups whose header tag
        // index is still in the adapter: removing group 1 of three leaves indexes {0, 2}, so
        // items2 becomes [group 0, group 2]. On cancel items2 is unchanged, so the rebuild brings
        // the removed rows back. The rebuild numbers the headers from 1 again.
        if (needsRefresh)  {
            needsRefresh = false
            if (!enable) {
                val visibleIndices = modelAdapter.adapterItems
                    .mapNotNull { (it as? SectionHeaderItem)?.tag as? Map<*, *> }
                    .mapNotNull { it["index"] as? Int }
                    .toSet()

                items2 = items2.filterIndexed { index, _ ->
                    index in visibleIndices
                }.toMutableList() as? ArrayList<IBaseFieldGroup> ?: ArrayList()
            }

            resetAdapterItems()
        }
        fastAdapter.notifyAdapterDataSetChanged()
        this.postWithDelay(0.1f) {
            isEditing = false
        }
    }

    /**
     * Both selection-mode items leave selection mode, with cancel passing true, and edit enters
     * it. Any other id returns false so the default handling can take it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_selection_mode_cancel,
            R.id.action_selection_mode_ok -> toggleEditMode(item.itemId == R.id.action_selection_mode_cancel)
            R.id.action_edit -> enterSelectionMode()
            else -> return false
        }
        return true
    }

    /**
     * Finds the first mandatory, empty field row in list order, scrolls to it and flags it once
     * scrolling settles plus 10 ms. Returns true at once when such a field exists, before the
     * error is shown, and false when every required field is filled. The list index works as a
     * position because the ModelAdapter is the only adapter.
     */
    protected fun scrollToFirstInvalidField(): Boolean {

        modelAdapter.adapterItems.forEachIndexed { index, item ->
            if (item is ModeFormItem) {
                val field = item.model
                if (field.isMandatory && field.isEmpty) {
                    scrollThenRun(index , 10) {
                        showFieldError(field , index )
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only the first time does it add the Error flag and rebind the row, using the longer delay so
     * the rebind lands before the shake. A field that is already flagged just shakes after the
     * shorter delay. If the row isn't laid out as a FieldViewHolder5 at that moment, nothing
     * animates.
     */
    protected fun showFieldError(field: FieldModel, pos: Int) {
        var initialInvokeDelay = 0.05f
        if (!field.hasAttentionLevel(FieldFlag.Error)) {
            field.addAttentionLevel(FieldFlag.Error)
            fastAdapter.notifyAdapterItemChanged(pos)
        } else {
            initialInvokeDelay = 0.01f
        }

        this.postWithDelay(initialInvokeDelay) {
            val shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake)
            val viewHolder = recyclerView.findViewHolderForLayoutPosition(pos) as? FieldViewHolder5 ?: return@postWithDelay
            viewHolder.itemView.startAnimation(shakeAnim)
        }
    }
}
