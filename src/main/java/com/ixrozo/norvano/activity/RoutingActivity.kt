/*
 * Lets the user edit the list of routes attached to a field model passed in the intent, and
 * returns the edited model to the caller. The routes start as the field's selected values and are
 * kept in a working list that the adapter shows, sharing the same item objects. The user can add
 * rows, choose a route name from the field's available options, enter amounts through a numeric
 * input screen, and delete checked rows. A mode value decides the menu items, the nav icon, the
 * bottom button row and whether taps may check rows. On confirm, the summed amounts and the routes
 * are written back to the model, which is returned with result code 100.
 */
package com.ixrozo.norvano.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.form.InputField
import app.model2.ButtonAction
import app.model2.ChoiceOption
import app.model2.FieldModel
import app.model2.PickListItem
import app.ui.binding.RoutingListBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.CenterSnappingLayoutManager
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.DividerDecoration
import com.ixrozo.norvano.R
import com.ixrozo.norvano.RecyclerItemListener
import com.ixrozo.norvano.SelectableAdapter
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.addMenuItemWithIcon
import com.ixrozo.norvano.fragments.ProductDetailsPairsDecoration
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.lerp
import com.ixrozo.norvano.setGoneWhenFlag
import com.ixrozo.norvano.singleOrNull
import com.ixrozo.norvano.withTrailingSpace
import com.ixrozo.norvano.getTintedDrawable
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.itemanimators.AlphaInAnimator

/**
 * The adapter calls back into this activity through RecyclerItemListener, because onCreate sets
 * adapter.listener to this; getItemCount2, bindItemHolder and prepareHolder are those callbacks.
 */
class RoutingActivity : SpotlightActivity(), RecyclerItemListener {

    companion object {
        /**
         * Read once, when the companion is first used; it falls back to -1 when the composition
         * root has no resources.
         */
        private val REQUEST_CODE =
            App.compositionRoot.resources?.getInteger(R.integer.manualInputRequestCode) ?: -1

        val requestCode: Int
            get() = REQUEST_CODE

        /**
         * onCreate reads these same two extra keys; a null override makes the route picker title
         * use the field's own name.
         */
        fun buildIntent(
            context: Context,
            field: FieldModel,
            fieldNameOverride: String? = null
        ): Intent {
            return Intent(context, RoutingActivity::class.java).apply {
                putExtra("field", field)
                putExtra("FIELD_NAME_OVERRIDE", fieldNameOverride)
            }
        }
    }

    private lateinit var binding: RoutingListBinding
    /**
     * Set only when the intent carries a "field" extra, as buildIntent does; without it the first
     * read in onCreate throws because the property is still uninitialized.
     */
    private lateinit var fieldModel: FieldModel
    private var fieldNameOverride: String? = null
    /**
     * Stays null until onCreate attaches it, so earlier deselect calls do nothing.
     */
    private var selectExtension: SelectExtension<GenericItem>? = null

    /**
     * refreshSummary sets this to the close icon while there are unsaved changes and to null
     * otherwise; Build mode puts it back on the action bar after Delete mode has replaced it.
     */
    private var currentNavIcon: Drawable? = null

    /**
     * Picker makes the next onResume open the route picker for row 0, once.
     */
    private enum class ResumeAction { None, Picker }

    /**
     * Recomputed by updateTotal; saveAndFinish writes it to the field only when it is positive.
     */
    private var total = 0.0
    /**
     * Only updateRouteList sets this, and nothing in this class clears it, so once set
     * hasUnsavedChanges reports true for the rest of this instance.
     */
    private var hasChanges = false
    /**
     * True only while in Delete mode; back and up use it to leave that mode instead of closing the
     * screen.
     */
    private var editMode = false
    /**
     * Applied to each holder as it is bound, through bindItemHolder.
     */
    private var allSelected = false

    /**
     * Set just before the numeric input screen is launched and cleared in onActivityResult, so
     * each launch has at most one pending callback.
     */
    private var amountCallback: ((String) -> Unit)? = null
    private var pendingAction = ResumeAction.None

    /**
     * onCreate replaces this instance before wiring it to the list, and the listeners are added to
     * the replacement.
     */
    private var adapter = SelectableAdapter()

    private var mode: ButtonAction = ButtonAction.None

    //set to antique white for colour
    private val deleteIcon = R.drawable.ic_close.getTintedDrawable(
        R.color.antiqueWhite
    )

    /**
     * Working copy of the routes; it holds the same objects as the adapter, so additions and
     * removals must be made to both to keep positions matching.
     */
    private var routes: MutableList<ChoiceOption> = mutableListOf()

    /**
     * Orders by name only, so two routes with the same name keep their relative order in the
     * stable sortedWith calls.
     */
    private fun createNameComparator() = Comparator<ChoiceOption> { lhs, rhs ->
        compareValues(lhs.name, rhs.name)
    }

    /**
     * emptyAlpha is 1 with no routes and 0 otherwise, and it is passed as the fraction to lerp for
     * both views with the ranges swapped, so one view is shown while the other is hidden.
     */
    private fun updateEmptyViews() {
        val empty = routes.isEmpty()
        val emptyAlpha = if (empty) 1f else 0f
        binding.emptyView.alpha = lerp(0f, 1f, emptyAlpha)
        binding.recyclerView.alpha = lerp(1f, 0f, emptyAlpha)
    }

    private fun setUpListeners() {

        // The item is toggled only when the tapped view is known; otherwise false is returned.
        adapter.onClickListener = { view, _, item, _ ->
            view != null && onItemCheckChanged(view, item as? ChoiceOption)
        }

        // A click that may not select is taken before it reaches the click listener.
        adapter.onPreClickListener = { _, _, _, _ ->
            !canSelectItem()
        }

        // tapping the amount opens numeric input, tapping the name opens the route picker
        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            // Only route rows get this hook, on their value view; other holders return null and
            // get no hook.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (
                    viewHolder is ChoiceOption.ChoiceOptionHolder
                ) viewHolder.valueView else null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                // Every item the adapter holds comes from routes, so the cast to ChoiceOption
                // holds.
                editRouteAmount(item as ChoiceOption, v, position)
            }
        })
        adapter.addEventHook(object : ClickEventHook<GenericItem>() {
            // Same pattern as the hook above, but on the name view.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return if (
                    viewHolder is ChoiceOption.ChoiceOptionHolder
                ) viewHolder.nameView else null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<GenericItem>, item: GenericItem) {
                showRoutePicker(position)
            }
        })
    }

    // toggle the check state of the tapped route
    private fun onItemCheckChanged(view: View, item: ChoiceOption?): Boolean {
        // The model flag and the checkbox are both flipped here, so the row shows the new state
        // without being rebound; a holder of another type leaves the item untouched and returns
        // false.
        val itemViewHolder = binding.recyclerView.getChildViewHolder(view)
        if (
            item != null
            && itemViewHolder is ChoiceOption.ChoiceOptionHolder
        ) {
            item.isSelected = !item.isSelected
            itemViewHolder.selectBox.isChecked = item.isSelected
            return true
        }
        return false
    }

    private fun canSelectItem(): Boolean {
        // Checkboxes can be toggled only while the screen is in Delete mode.
        return mode == ButtonAction.Delete
    }

    // sync/ push the updated list back to FieldModel
    private fun pushRoutesToField(list: List<ChoiceOption>) {
        // Every route is written, whatever its check state, in list order; the route's position
        // becomes the item id, which is the chosen option's id or -1 for a row that has not been
        // picked yet.
        val selected = list.map { route ->
            PickListItem(route.position, route.name, route.dataType, route.value)
        }
        fieldModel.selectedValues = selected
    }

    private fun setBuildMode() {
        mode = ButtonAction.Build
    }

    /**
     * Acts only when the value changes, so repeated calls with the same flag do nothing. Turning
     * it on clears every route's check flag, so Delete mode starts with nothing checked. Either
     * way updateRouteList then deselects in the extension and also marks the list as changed.
     */
    private fun setSelectAll(selectAll: Boolean) {
        if (selectAll != allSelected) {
            if (selectAll) {
                // clear the check state of every route
                routes.forEach { it.isSelected = false }
            }
            allSelected = selectAll
            updateRouteList()
        }
    }

    private fun setupToolbar() {
        // The tinted close icon set here is replaced later by updateModeUi and refreshSummary.
        setSupportActionBar(binding.toolbar)

        val navDrawable = R.drawable.ic_close.getTintedDrawable(R.color.antiqueWhite)
        supportActionBar?.setHomeAsUpIndicator(navDrawable)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }


    /**
     * The dialog's positive button is labeled with the localized yes and runs onDone when it is
     * not null.
     */
    private fun showConfirmDialog(
        title: String,
        message: String,
        onDone: (() -> Unit)?
    ) {
        DialogHelper.DialogBuilder.confirmDialog(
            this,
            title,
            message,
            getLocalizedString(R.string.yes),
            confirmAction = { onDone?.invoke() }
        ).show()
    }

    // let user choose a route for the row at position
    private fun showRoutePicker(position: Int) {

        // For example, with no override and a field named "Trip", the title becomes "Trip "
        // followed by the localized route text.
        val prefix = fieldNameOverride?.withTrailingSpace() ?: fieldModel.fieldName.withTrailingSpace()
        val message = prefix + getLocalizedString(R.string.route)

        val availableOptions = fieldModel.availableOptions
        val keys = availableOptions.map { it.name }.toTypedArray()

        //check if fieldModel has the route
        val existingPosition = availableOptions
            .indexOfFirst { opt -> opt.name == routes[position].name }
            .takeIf { it != -1 }

        // result.first indexes fieldModel.availableOptions, so that list must be unchanged while
        // the picker is open. Only the visible row's name view is updated directly; an off-screen
        // row shows the new name the next time it is bound. This path neither sets hasChanges nor
        // refreshes the summary.
        DialogHelper.DialogBuilder.showStringPicker(
            context = this,
            title = message,
            items = keys,
            selectedIndex = existingPosition ?: 0,
            selectAction = { result ->
                val selected = fieldModel.availableOptions[result.first]
                routes[position].name = selected.name
                routes[position].position = selected.id

                val viewHolder =
                    binding.recyclerView.findViewHolderForLayoutPosition(position) as? ChoiceOption.ChoiceOptionHolder

                viewHolder?.nameView?.text = selected.name
            }
        ).show()
    }

    // sum the route amounts and show them against the field capacity
    private fun updateTotal() {
        // Values that are null or not numeric count as 0; for example "12.5", null and "abc" sum
        // to 12.5.
        total = routes
            .sumOf { it.value?.toDoubleOrNull() ?: 0.0 }

        // The capacity is the field's string value parsed as a number, or null when it does not
        // parse.
        binding.topBar.bindDistance(
            totalDistance = total,
            travelDistance = fieldModel.stringValue.toDoubleOrNull(),
            unit = fieldModel.unit
        )
    }

    //change button mode according to enum state
    private fun updateModeUi() {
        // editMode is reset first and set to true only in the Delete branch, so any other mode
        // leaves it false. invalidateOptionsMenu makes onCreateOptionsMenu rebuild the menu for
        // the new mode.
        editMode = false
        when (mode) {
            ButtonAction.Build -> {
                supportActionBar?.setHomeAsUpIndicator(currentNavIcon)
                setSelectAll(false)
                animateEditButtons(false)
            }

            ButtonAction.Delete -> {
                supportActionBar?.setHomeAsUpIndicator(deleteIcon)
                editMode = true
                setSelectAll(true)
                animateEditButtons(true)
            }

            else -> {}
        }
        invalidateOptionsMenu()
    }

    /* ───────── button actions ───────── */
    private fun onConfirmClicked() = saveAndFinish()

    // default route added as new
    private fun onAddRoute() {
        // The new row gets a 250 ms add animation; this duration stays on the animator until
        // deleteSelectedRoutes sets it to 0.
        binding.recyclerView.itemAnimator?.addDuration = 250
        // A new route starts with -1 and, as onCreate's placeholder also shows, an empty name that
        // the picker treats as no match.
        val item = ChoiceOption(-1)

        routes.add(item)
        // Added to both lists so that adapter positions match indexes in routes. hasChanges is not
        // set; hasUnsavedChanges notices the new row through the size check.
        adapter.add(item)
        binding.recyclerView.smoothScrollToPosition(routes.lastIndex)

        updateEmptyViews()
        refreshSummary()
    }

    private fun animateEditButtons(showDelete: Boolean) {
        // When showing, the row is made visible at alpha 0 first so the fade-in can be seen. When
        // hiding, it fades to 0 and is set gone only in the end action.
        if (showDelete) {
            binding.filterRow.setGoneWhenFlag(false)
            binding.filterRow.alpha = 0f
        }

        val target = if (showDelete) 1f else 0f
        binding.filterRow.animate()
            .alpha(target)
            .setDuration(180)
            .withEndAction {
                updateBottomButtons(showDelete)
            }
            .start()
    }

    private fun updateBottomButtons(showDelete: Boolean) {
        binding.filterRow.setGoneWhenFlag(!showDelete)
    }

    private fun exitEditMode() {
        setBuildMode()
        updateModeUi()
    }

    private fun confirmDiscard() {
        // With nothing to lose the screen closes at once; otherwise confirming the dialog closes
        // it without setting a result.
        if (!hasUnsavedChanges()) {
            finish(); return
        }
        showConfirmDialog(
            getLocalizedString(R.string.saveEdits),
            getLocalizedString(R.string.exitWithoutSave),
        ) { finish() }
    }

    // save updated data and rebuild FieldModel list
    private fun saveAndFinish() {
        // When every amount is empty or zero, the field's existing value is kept.
        if (total > 0.0) {
            fieldModel.stringValue =
                formatNumberWithRounding(total, maxDecimals = 10)

        }

        pushRoutesToField(routes)

        Intent().apply { putExtra("field", fieldModel) }.also {
            // The same result code 100 is what onActivityResult expects from the numeric input
            // screen.
            setResult(100, it)
            finish()
        }
    }

    // use list to remove selected routes
    private fun deleteSelectedRoutes() {
        binding.recyclerView.itemAnimator?.addDuration = 0
        val selected = routes.filter { it.isSelected }
        // With nothing checked, an info dialog is shown and the screen stays in Delete mode.
        if (selected.isEmpty()) {
            DialogHelper.DialogBuilder.infoDialog(
                this,
                getLocalizedString(R.string.deleteItemQstn),
                getLocalizedString(R.string.selectItemToDelete)
            ).show()
            return
        } else {
            // The checked routes are dropped, the mode returns to Build, and the summary and mode
            // UI are refreshed; the empty view is updated only if no routes remain.
            updateRouteList(true)
            mode = ButtonAction.Build
        }
        refreshSummary()

        updateModeUi()

        if (routes.isEmpty()) {
            updateEmptyViews()
        }
    }


    // switch from build to delete mode, or from confirm to options
    private fun advanceMode() {
        // Delete mode cannot be entered on an empty list. Modes other than Build and Confirm stay
        // as they are, but the UI is still refreshed.
        if (routes.isEmpty()) return
        when (mode) {
            ButtonAction.Build -> mode = ButtonAction.Delete
            ButtonAction.Confirm -> mode = ButtonAction.Options
            else -> {}
        }

        updateModeUi()
    }

    /* ───────── helpers ───────── */

    // map the field's selected values to route items
    private fun buildRouteItems(): MutableList<ChoiceOption> {
        // Builds fresh items on every call, so comparisons never share objects with routes.
        return fieldModel.selectedValues.map { ChoiceOption(it) }.toMutableList()
    }

    // compare the list against the field's selected values
    private fun hasUnsavedChanges(): Boolean {
        // The comparison ignores order: [A, B] against [B, A] counts as unchanged unless
        // hasChanges is set. Equality of the items is whatever ChoiceOption defines.
        if (hasChanges) return true
        if (buildRouteItems().size != routes.size) return true

        val sortByName = createNameComparator()
        return buildRouteItems().sortedWith(sortByName) != routes.sortedWith(sortByName)
    }

    // open numeric input to change the amount of a route
    private fun editRouteAmount(item: ChoiceOption, view: View, position: Int) {
        // For an empty row, the prefill is what remains of the capacity. For example, capacity 10
        // with a total of 6.5 prefills "3.5". The empty row adds 0 to the total, so only the other
        // rows are subtracted. A capacity that does not parse gives no prefill.
        val capacity = fieldModel.stringValue.toDoubleOrNull()
        val remaining = capacity?.minus(total)
        val rawValue = item.value.orEmpty()
        val currentValue = if (rawValue.isEmpty() && (remaining ?: 0.0) > 0) {
            formatNumberWithRounding(remaining!!, maxDecimals = 10)
        } else {
            rawValue
        }
        val field = InputField(
            currentValue,
            fieldModel.unit,
            false,
            false,
            false,
            true
        )

        // Runs from onActivityResult: it stores the new amount, rebinds that row and recomputes
        // the total.
        amountCallback = { newAmount ->
            item.value = newAmount
            adapter.notifyAdapterItemChanged(position)
            updateTotal()
        }
        // The request code used here is the value that onActivityResult checks before it calls
        // amountCallback.
        startActivityForResult(
            NumericInputActivity.createManualIntent(this, field),
            NumericInputActivity.getLandscapeColumns()
        )
    }

    // update nav icon, count and total after the route list changed
    private fun refreshSummary(position: Int? = null) {
        // hasUnsavedChanges rebuilds the field's items twice, so each refresh does that work
        // again.
        currentNavIcon = if (hasUnsavedChanges()) deleteIcon else null
        supportActionBar?.setHomeAsUpIndicator(currentNavIcon)

        binding.topBar.bindCount(
            left = -1,
            total = routes.size
        )

        updateTotal()
    }

    // mark the list as changed; with delete drop the selected routes, else clear the selection
    private fun updateRouteList(delete: Boolean = false) {
        hasChanges = true
        if (delete) {
            // Each checked item is removed from the adapter at its current adapter position before
            // the next lookup, so the positions stay valid as rows are removed. Unchecked items
            // form the new routes list in their original order.
            routes = buildList {
                for (item in routes) {
                    val isSel = item.isSelected
                    if (isSel) adapter.remove(adapter.getAdapterPosition(item))
                    if (!isSel) add(item)
                }
            }.toMutableList()

        } else {
            // Without delete, only the extension's selection is cleared; the items' own check
            // flags are left as they are.
            selectExtension?.deselect()
        }
    }


    //used to initialise and interact with the recyclerview adapter
    override fun getItemCount2(): Int {
        return routes.size
    }

    override fun bindItemHolder(position: Int, holder: RecyclerView.ViewHolder?, payload: Int?) {
        super.bindItemHolder(position, holder, payload)
        if (holder is ChoiceOption.ChoiceOptionHolder) {
            holder.setSelectedState(allSelected)
        }
    }

    override fun prepareHolder(holder: RecyclerView.ViewHolder): RecyclerView.ViewHolder {
        if (holder is ChoiceOption.ChoiceOptionHolder) {
            // Each route row is tagged with the field's unit.
            holder.tag = fieldModel.unit
        }
        return holder
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result of 100 that carries data is used; a missing "numericInputValue" string
        // returns before the cleanup below.
        if (
            resultCode == 100
            && data != null
        ) {
            if (requestCode == NumericInputActivity.getLandscapeColumns()) {
                val numericValueKey = "numericInputValue"
                val value = data.extras?.getString(numericValueKey) ?: return
                amountCallback?.invoke(value)
            }
        }
        // After any other outcome, including a cancel, the pending callback is dropped and the
        // selection is cleared.
        amountCallback = null
        selectExtension?.deselect()
    }

    /* ───────── lifecycle / base overrides ───────── */

    override fun onBackPressed() {
        // super is not called, so back never closes the screen directly; in Delete mode it returns
        // to Build mode.
        if (editMode) {
            exitEditMode()
        } else {
            confirmDiscard()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        if (editMode) {
            exitEditMode()
        } else {
            confirmDiscard()
        }
        // The same handling as back, and false is always returned.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RoutingListBinding.inflate(layoutInflater)

        setContentView(binding.root)

        if (intent.extras != null && intent.hasExtra("field")) {
            fieldModel = intent.getParcelableExtra("field")!!
            fieldNameOverride = intent.getStringExtra("FIELD_NAME_OVERRIDE")
        }

        // A field with no selected values gets one placeholder row with id -1 and an empty name,
        // carrying the whole field value as its amount, and the picker opens for it on resume.
        if (fieldModel.selectedValues.isEmpty()) {
            fieldModel.selectedValues =
                listOf(
                    PickListItem(
                        id = -1,
                        name = "",
                        dataType = "",
                        amount = fieldModel.stringValue
                    )
                )

            pendingAction = ResumeAction.Picker
        } else {
            // A single existing row with an empty name also makes the picker open on resume.
            val first = fieldModel.selectedValues.singleOrNull()
            if (first != null
                && first.name?.isEmpty() == true
            ) {
                pendingAction = ResumeAction.Picker
            }
        }

        // load the routes from the field
        routes = buildRouteItems()

        // After recreation, the saved routes replace those from the field; a missing list gives an
        // empty one.
        if (savedInstanceState != null) {
            routes = savedInstanceState.getParcelableArrayList<ChoiceOption>("routes")?.toMutableList()
                ?: mutableListOf()
        }

        setupToolbar()
        binding.filterRow.setGoneWhenFlag(true)
        supportActionBar?.title = fieldModel.fieldName

        val capacity = fieldModel.stringValue.toDoubleOrNull()
        binding.topBar.bindDistance(
            totalDistance = 0.0,
            travelDistance = capacity,
            unit = fieldModel.unit
        )

        // This runs before the adapter is set up: setSelectAll(false) does nothing because
        // allSelected is still false, and the filter row fades out and stays gone.
        setBuildMode()
        updateModeUi()

        // set up the adapter
        adapter = SelectableAdapter()
        adapter.setHasStableIds(true)
        adapter.listener = this
        selectExtension = SelectExtension(adapter).also { adapter.addExtension(it) }
        val vert = DividerDecoration(this, R.color.divider, includeLast = false)
        val horz = ProductDetailsPairsDecoration(20, 1)

        binding.recyclerView.apply {
            layoutManager = CenterSnappingLayoutManager(this@RoutingActivity)
            addItemDecoration(vert)
            addItemDecoration(horz)
            isNestedScrollingEnabled = false
            adapter = this@RoutingActivity.adapter
            // These durations apply to the first show; onAddRoute and deleteSelectedRoutes later
            // change addDuration.
            itemAnimator = AlphaInAnimator().apply {
                addDuration = 180
                removeDuration = 180
                changeDuration = 180
                moveDuration = 180
            }
        }
        // The adapter holds the same item objects as routes, so check flags and amounts changed on
        // one are seen in the other.
        adapter.set(routes)
        // initial load
        refreshSummary()
        setUpListeners()

        binding.primaryButton.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.ic_add.getTintedDrawable(
                R.color.antiqueWhite
            ), null, null, null
        )

        binding.primaryButton.setOnClickListener {
            onAddRoute()
        }

        binding.secondaryButton.setOnClickListener {
            deleteSelectedRoutes()
        }
    }

    // menu items depend on the current mode
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is cleared because invalidateOptionsMenu calls this again on every mode change.
        // Delete mode falls to the else branch and shows no items.
        menu.clear()
        when (mode) {

            ButtonAction.Build -> {
                menu.addMenuItemWithIcon(R.id.edit,
                    R.string.edit,
                    R.drawable.ic_more_vert
                )
                menu.addMenuItemWithIcon(R.id.confirm,
                    R.string.done,
                    R.drawable.ic_done
                )
            }

            ButtonAction.Confirm -> {
                menu.addMenuItemWithIcon(R.id.confirm,
                    R.string.done,
                    R.drawable.ic_done
                )
            }

            else -> {}

        }

        return super.onCreateOptionsMenu(menu)
    }

    //handlers for the action bar
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.confirm -> onConfirmClicked()
            R.id.edit -> advanceMode()
        }
        // super is called for every item, including the two handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        updateEmptyViews()
        // pendingAction is reset afterwards, so the picker opens only on the first resume after
        // onCreate and not when returning from the numeric input screen.
        when (pendingAction) {

            // The picker opens for the row at index 0 only when there is one.
            ResumeAction.Picker -> if (routes.isNotEmpty()) showRoutePicker(0) // default

            else -> {} // ResumeAction.None
        }
        pendingAction = ResumeAction.None
    }

    // keep the routes when the activity is recreated
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the routes are saved; mode and hasChanges are not, so a recreated screen starts in
        // Build mode with no recorded changes.
        outState.putParcelableArrayList("routes", ArrayList(routes))
    }

}
