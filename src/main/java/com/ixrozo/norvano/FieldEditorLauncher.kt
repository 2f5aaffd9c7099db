/*
 * Routes a tap on a form field to the editor that suits its type, then writes the chosen value
 * back into the FieldModel. A show call reaches dispatchFieldEdit. It turns away fields that
 * cannot be edited and holds the field weakly. It then either toggles a checkbox in place, opens a
 * dialog or picker, adds a search fragment to the host's container, or starts an input activity
 * for a result. Activity editors leave a one-shot callback that onActivityResult runs when a
 * result arrives under the matching request code. Search editors leave live or quick search
 * callbacks behind getters, and closeSearchPanel removes the fragment. The ItemSource host, set
 * through setHost or setListener and held weakly, supplies icons, titles, attributes and
 * filtering, and is told through applyState after each change.
 */
package com.ixrozo.norvano

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Parcelable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.ixrozo.norvano.activity.LiveSearchFragment2
import com.ixrozo.norvano.activity.LiveSearchHost
import com.ixrozo.norvano.activity.LotSelectionActivity
import com.ixrozo.norvano.activity.MultiTextInputActivity
import com.ixrozo.norvano.activity.NumericInputActivity
import com.ixrozo.norvano.activity.RoutingActivity
import com.ixrozo.norvano.fragments.LiveSearchFragment
import app.ui.applyFragmentOps
import app.lot.LotSelectionItem
import model.EditBlockedHolder
import com.ixrozo.norvano.DialogHelper.FieldFlag
import app.model2.PickListItem as FieldOption
import app.model2.FieldRenderer
import app.model2.FieldType
import app.model2.FieldModel
import app.model2.ItemTag
import app.model2.ProductMetricDataType as MetricDataType
import app.model2.ExtractionDetailsProcess2 as QuickSearchResult
import app.model2.SimpleSearchResult
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import kotlin.text.toDoubleOrNull
import kotlin.text.toIntOrNull

/**
 * Holds at most one pending callback of each editor kind, plus at most one live and one quick
 * search fragment. Starting another edit of the same kind overwrites the earlier callback, so only
 * the latest edit of that kind receives its result.
 */
class FieldEditorLauncher {

    companion object

    /**
     * Both these property accessors and the explicit getTextCallback/setTextCallback functions
     * carry JvmName overrides, so their JVM signatures do not clash. onActivityResult uses the
     * value once and then clears it.
     */
    @get:JvmName("getTextCallbackValue") @set:JvmName("setTextCallbackValue")
    var textCallback: ((String) -> Unit)? = null

    /**
     * Set by the lot-selection branch. onActivityResult runs it once with the lot screen's result
     * and then sets it to null.
     */
    private var lotCallback: ((List<LotSelectionItem>) -> Unit)? = null

    /**
     * Stays installed after a pick the host rejects, so the user can pick again. It is removed
     * only when an allowed result is taken.
     */
    private var liveSearchCallback: ((SimpleSearchResult?) -> Unit)? = null
    /**
     * Removed on its first call; quick search applies no filtering.
     */
    private var quickSearchCallback: ((QuickSearchResult) -> Unit)? = null

    /**
     * Receives the FieldModel parcelled back by the routing screen and copies its value and
     * selections onto the field that opened it.
     */
    private var routingCallback: ((FieldModel) -> Unit)? = null

    /**
     * Read only when a search fragment is newly created; a reused fragment keeps the width it was
     * created with.
     */
    private var fullWidth: Boolean = false
    /**
     * Held weakly so the launcher does not keep the host alive. Once the host is collected,
     * getHost returns null and every host call is skipped.
     */
    private var hostRef: WeakReference<ItemSource>? = null
    /**
     * Replaced on each editable dispatch and read only by the fallback at the end of
     * onActivityResult.
     */
    private var fieldRef: WeakReference<FieldModel>? = null

    /**
     * Set to the live search fragment, new or reused, and set to null by closeSearchPanel as soon
     * as the close is scheduled.
     */
    private var liveSearchFragment: LiveSearchFragment? = null
    private var quickSearchFragment: LiveSearchFragment2? = null
    /**
     * Signatures of validation messages already shown. They are never removed, so suppression
     * lasts as long as this launcher instance.
     */
    private val shownErrorHashes = HashSet<Int>()
    /**
     * When true, search fragments are placed using a rectangle taken from the tapped view; when
     * false, they are created with a null anchor.
     */
    private var useAnchorRect: Boolean = true

    /**
     * Activity results come back through the activity's startActivityForResult. This launcher
     * handles them only when its onActivityResult is called with them.
     */
    fun showFromActivity(
        activity: AppCompatActivity,
        field: FieldModel,
        anchorView: View?,
        holder: ViewHolder?,
        pos: Int?
    ) {
        // The activity doubles as the search host only if it implements LiveSearchHost; otherwise
        // the search branches return without showing anything.
        dispatchFieldEdit(
            activity,
            field,
            anchorView,
            holder,
            activity as? LiveSearchHost,
            { intent, requestCode -> activity.startActivityForResult(intent, requestCode) },
            pos
        )
    }

    /**
     * Same as showFromActivity, but results are delivered to the fragment and the fragment is the
     * candidate search host.
     */
    fun showFromFragment(
        fragment: Fragment,
        field: FieldModel,
        anchorView: View?,
        holder: ViewHolder?,
        pos: Int?
    ) {
        // A fragment that is not attached has no context, so the tap is ignored.
        val context = fragment.context ?: return
        dispatchFieldEdit(
            context,
            field,
            anchorView,
            holder,
            fragment as? LiveSearchHost,
            { intent, requestCode -> fragment.startActivityForResult(intent, requestCode) },
            pos
        )
    }

    /**
     * Closes at most one panel per call, the live search panel if present and otherwise the quick
     * one. It uses the host from setHost, not the searchHost given at dispatch, so nothing closes
     * when the host is unset or is not a LiveSearchHost.
     */
    private fun closeSearchPanel() {
        val searchHost = getHost() as? LiveSearchHost ?: return

        // Dismiss keyboard (works for Activity or Fragment)
        if (searchHost is AppCompatActivity) {
            // The keyboard is hidden through the window token of the decor view, so it does not
            // matter which view holds focus.
            val imm = searchHost.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(searchHost.window.decorView.windowToken, 0)
        } else if (searchHost is Fragment) {
            val activity = searchHost.activity
            if (activity != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)
            }
        }

        val liveSearchFragment = liveSearchFragment
        if (liveSearchFragment != null) {
            // The closing flag is set at once, while the visible teardown waits for the delay
            // below.
            liveSearchFragment.closing = true
            // After the delay, the search bar is hidden and the fragment animates out. Only once
            // the animation ends is it removed and the search cleared. If the fragment has no
            // context, none of this is scheduled.
            liveSearchFragment.context?.postWithDelay(0.1f) {
                searchHost.hideSearch()
                liveSearchFragment.animateClose {
                    searchHost.hostFragmentManager?.applyFragmentOps {
                        setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                        remove(liveSearchFragment)
                    }
                    searchHost.clearSearch()
                }
            }
            // The reference is dropped right away, so hasActiveSearch reports no active search
            // even while the close animation is still running.
            this.liveSearchFragment = null
            return
        }

        val quickFragment = quickSearchFragment ?: return
        // Marks the quick search fragment as mid-transition before its delayed dismiss.
        quickFragment.setTransitionInProgress(true)
        quickFragment.context?.postWithDelay(0.1f) {
            searchHost.hideSearch()
            quickFragment.dismiss {
                searchHost.hostFragmentManager?.applyFragmentOps {
                    setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
                    remove(quickFragment)
                }
                searchHost.clearSearch()
            }
        }
        // Cleared at once, as for the live search fragment.
        this.quickSearchFragment = null
    }

    /**
     * A null value is stored as an empty string. isEnabled goes to the host's applyState
     * unchanged.
     */
    private fun applyFieldValue(field: FieldModel, isEnabled: Boolean, value: String?) {
        field.stringValue = value ?: ""
        getHost()?.applyState(field, isEnabled)
    }

    private fun showValidationError(holder: ViewHolder, field: FieldModel) {
        // Each distinct message is shown only once
        val detailSig = "${field.externalDetailsDict}${field.fieldName}${field.footNote}".hashCode()

        if (!shownErrorHashes.contains(detailSig)) {
            val details = field.footNote
            // An empty footnote shows no dialog and is not recorded, so a later non-empty footnote
            // for the same field still appears.
            if (!details.isNullOrEmpty()) {
                shownErrorHashes.add(detailSig)

                val title = getHtmlString(R.string.invalid_details_html)
                DialogHelper.infoDialog(
                    holder.itemView.context,
                    title,
                    details
                ).show()
            }
        }
        (holder as? EditBlockedHolder)?.onEditBlocked()
    }

    /**
     * Dispatch a field editing action and launch the editor (activity, search fragment or dialog)
     * that fits the field type.
     */
    private fun dispatchFieldEdit(
        context: Context,
        field: FieldModel,
        anchorView: View?,
        holder: ViewHolder?,
        searchHost: LiveSearchHost?,
        launchActivityForResult: (Intent, Int) -> Unit,
        pos: Int?
    ) {
        // A non-editable field changes no state here: no field is remembered and no callback is
        // replaced.
        if (!field.canEdit) {
            holder?.let { this.showValidationError(it, field) }
            return
        }

        // Remember field for onActivityResult fallback
        this.rememberField(field)

        when (field.fieldType) {
            FieldType.Number,
            FieldType.IntegerPicker,
            FieldType.Dip -> {
                // Runs when onActivityResult receives the numeric screen's text. "12.5" stores
                // 12.5 in decimalNumber, "" sets it to null, and "abc" leaves the previous
                // decimalNumber unchanged while stringValue becomes "abc".
                this.setTextCallback { s: String ->
                    field.stringValue = s
                    // Keep decimalNumber in sync with input for numeric fields
                    if (s.isEmpty()) {
                        field.decimalNumber = null
                    } else {
                        s.toDoubleOrNull()?.let {
                            field.decimalNumber = it
                        }
                    }
                }
                // The icon path needs both a position and a live host. If either is missing, or
                // the host has no icon there, the field-based intent below is used.
                val icon = pos?.let { getHost()?.getIcon(it) }
                if (icon != null) {
                    val intent = NumericInputActivity.createManualIntent(
                        context,
                        icon,
                        icon.editable
                    )
                    // The getLandscapeColumns() value is the request code for every numeric and
                    // metric launch, and onActivityResult matches on the same value, so the two
                    // must stay equal.
                    launchActivityForResult(intent, NumericInputActivity.getLandscapeColumns())
                    return
                }
                // field.canEdit is always true at this point, because non-editable fields returned
                // earlier.
                val intent = NumericInputActivity.createDataFieldIntent(context, field, field.canEdit)
                launchActivityForResult(intent, NumericInputActivity.getLandscapeColumns())
            }
            FieldType.LotSelection -> {
                // Selections are matched to results by lot id; lots missing from the result keep
                // their old amounts.
                this.setLotCallback { updatedSelections ->
                    // Update the field directly with new amounts
                    for (selection in field.selectedValuesList) {
                        val updated = updatedSelections.find {
                            it.lot.id == selection.lot.id
                        }
                        if (updated != null) {
                            // An unselected lot gets 0.0. A selected lot with no amount gets its
                            // total, e.g. selected, amount null, total 12.5 gives 12.5.
                            val amount = if (!updated.isItemSelected) {
                                0.0
                            } else {
                                updated.selectedAmount ?: updated.totalAmount
                            }
                            selection.selectedAmount = amount
                        }
                    }
                    // The amounts live in selectedValuesList, so stringValue is emptied rather
                    // than left holding an older value.
                    field.stringValue = ""
                }

                // Convert the selection list to LotItems
                val dataLotItems = java.util.ArrayList<LotSelectionItem>()
                for (plotChoice in field.selectedValuesList) {
                    val lot = plotChoice.lot
                    val total = plotChoice.totalAmount
                    val raw = plotChoice.selectedAmount
                    // An amount of exactly 0.0 counts as unselected and is sent with a null
                    // amount; e.g. total 5 and amount 0 is sent as unselected, null.
                    val isSelected = raw != 0.0
                    val selectedAmount = if (isSelected) raw else null
                    dataLotItems.add(LotSelectionItem(lot, total, isSelected, selectedAmount))
                }
                // The lots are picked at the field's location (area and bay).
                val selectionData = LotSelectionActivity.SelectionData(
                    area = field.lotAmountDetails.area ?: field.fieldUniqueName,
                    bay = field.lotAmountDetails.bay.orEmpty(),
                    unit = field.unit,
                    precision = field.precision,
                    lots = dataLotItems
                )

                // The result arrives under LotSelectionActivity.REQUEST_CODE and is handled by the
                // lot callback set above.
                val intent = LotSelectionActivity.createIntent(context, selectionData)
                launchActivityForResult(intent, LotSelectionActivity.REQUEST_CODE)
            }
            FieldType.Metrics -> {
                // A Metrics field without a metric is ignored.
                val metric = field.metric ?: return
                when (val dataType = metric.dataType) {
                    is MetricDataType.BooleanType -> {
                        DialogHelper.showMetricChoice(
                            context = context,
                            fieldName = field.fieldName,
                            prompt = getHtmlString(R.string.choose_a_value),
                            primary = DialogHelper.Action(dataType.trueDisplayValue, isDefault = false) {
                                // isEnabled is true only when the chosen value differs from the
                                // stored one; choosing the current value passes false.
                                applyFieldValue(
                                    field = field,
                                    isEnabled = !(field.stringValue == dataType.trueValue),
                                    value = dataType.trueValue
                                )
                            },
                            secondary = DialogHelper.Action(dataType.falseDisplayValue, isDefault = true) {
                                applyFieldValue(
                                    field = field,
                                    isEnabled = !(field.stringValue == dataType.falseValue),
                                    value = dataType.falseValue
                                )
                            },
                            tertiary = DialogHelper.Action(getHtmlString(R.string.clear), isDefault = false) {
                                // Clearing passes true only when there was a value to clear.
                                applyFieldValue(
                                    field = field,
                                    isEnabled = field.stringValue.isNotEmpty(),
                                    value = null
                                )
                            }
                        ).show()
                        return // handled by dialog
                    }

                    else -> {
                        // Replaces any text callback still pending from an earlier edit.
                        this.setTextCallback { text -> field.stringValue = text }

                        // The current stringValue goes to the screen as its starting value, and
                        // isConstrained is passed through.
                        val intent = NumericInputActivity.createMetricIntent(
                            context,
                            metric,
                            field.jobId,
                            NumericInputActivity.InputMode.Metric,
                            isConstrained = field.isConstrained,
                            value = field.stringValue,
                        )
                        launchActivityForResult(intent, NumericInputActivity.getLandscapeColumns())
                    }
                }
            }
            FieldType.MultiLineText -> {
                this.setTextCallback { s -> field.stringValue = s }
                // The current value, field name, an empty string and the default value are handed
                // to the text screen; its result comes back under
                // MultiTextInputActivity.REQUEST_CODE.
                val intent = MultiTextInputActivity.Companion.createIntent(
                    context,
                    field.stringValue,
                    field.fieldName,
                    "",
                    field.defaultValue
                )
                launchActivityForResult(intent, MultiTextInputActivity.Companion.REQUEST_CODE)
            }
            FieldType.Checkbox -> {
                // Needs the tapped row view with a CheckBox of id value. The view is flipped
                // first, and the stored "true"/"false" is read back from it.
                anchorView ?: return
                val checkBox = anchorView.findViewById<CheckBox>(R.id.value) ?: return
                checkBox.isChecked = !checkBox.isChecked
                field.stringValue = if (checkBox.isChecked) "true" else "false"
                // The host is told with isEnabled false after every toggle.
                getHost()?.applyState(field, false)
            }

            FieldType.FillState -> {
                var options = field.selectedValues
                val value = field.stringValue
                // When no option is selected but a text value exists, that text is wrapped as an
                // option so the dialog can still show it as current.
                if (value.isNotEmpty() && options.isEmpty()) {
                    options = listOf(FieldOption(-2, value))
                }
                // Finds the first selected option's name among the available options; -1 when
                // nothing is selected or the name is not offered.
                val itemIndex = field.availableOptions.indexOfFirst {
                    it.name == field.selectedValues.firstOrNull()?.name
                }
                val selected = if (itemIndex == -1) -1 else itemIndex
                val dialog = DialogHelper.showSelectionDialog(
                    context,
                    field.fieldName,
                    field.availableOptions.map { it.name }.toTypedArray(),
                    selected,
                    options.firstOrNull(),
                    onItemSelected = { result -> onPickListResult(field, holder, result) },
                    allowNone = !field.isConstrained,
                    onOpenNewMaintenance = { openDialog ->
                        openDialog.dismiss()
                        searchHost?.refreshSearch()
                    },
                    removeBottomPadding = true
                )

                dialog.show()
            }

            FieldType.PickList,
            FieldType.ConfirmAndPick -> {
                // A Creatable tag opens the selection dialog, which can return index -1 with typed
                // text; onPickListResult turns that text into a new option.
                val creatable = field.configurationHints.contains(ItemTag.Creatable)
                val names = field.availableOptions.map {
                    it.name
                }.toTypedArray()
                val itemIndex = field.availableOptions.indexOfFirst {
                    it.name == field.selectedValues.firstOrNull()?.name
                }
                if (creatable) {
                    val selected = if (itemIndex == -1) -1 else itemIndex
                    val dialog = DialogHelper.showSelectionDialog(
                        context,
                        field.fieldName,
                        names,
                        selected,
                        field.selectedValues.firstOrNull(),
                        onItemSelected = { result -> onPickListResult(field, holder, result) },
                        allowNone = !field.isConstrained
                    )

                    dialog.show()
                    return
                }
                // With no match, the plain pick list highlights the first option (index 0),
                // whereas the creatable dialog starts with nothing selected.
                val selected = if (itemIndex == -1) 0 else itemIndex
                val dialog = DialogHelper.showPickListDialog(
                    context,
                    field.fieldName,
                    names,
                    selectedIndex = selected,
                    onItemSelected = { result ->
                        field.selectedValues = listOf(field.availableOptions[result.first])
                        (holder as? FieldRenderer)?.bindField(field, true)
                        getHost()?.applyState(field, holder !is FieldRenderer)
                    }
                )

                dialog.show()
            }

            FieldType.LiveSearch -> {
                val hostChild = searchHost
                // Without the search host's fragment manager and container, the method returns
                // before a callback is installed or a fragment is shown.
                val parentFragmentManager = hostChild?.hostFragmentManager ?: return
                val container = hostChild.searchContainer ?: return

                // Runs with each pick from the live search fragment. A rejected pick leaves the
                // panel open and the callback in place.
                this.setLiveSearchCallback { lotResult ->
                    // External filtering via ItemSource
                    val isAllowed = if (pos != null) getHost()?.isAllowed(lotResult, pos) ?: true else true
                    if (isAllowed) {
                        // The callback is removed before the field changes, so a later delivery
                        // through the getter finds none.
                        this.setLiveSearchCallback(null)

                        // A result with id -1 and a blank name clears the field
                        if (lotResult != null && lotResult.id == -1 && lotResult.name.isBlank()) {
                            field.clearValue()
                        } else {
                            // A null result is stored as a null searchResult; only the id -1,
                            // blank-name form clears the field.
                            field.searchResult = lotResult
                        }
                        (holder as? FieldRenderer)?.bindField(field, true)

                        // The panel starts closing before the host is told, and the host is
                        // notified whether or not the row rebound itself.
                        closeSearchPanel()
                        getHost()?.applyState(field, holder !is FieldRenderer)
                    }
                }

                // Gives the fragment the tapped row's position in the container's coordinates, so
                // it can place itself by the row.
                var anchorRect: Rect? = null
                if (this.useAnchorRect && anchorView != null) {
                    val r = Rect()
                    anchorView.getGlobalVisibleRect(r)
                    // Global screen coordinates become relative to the search container by
                    // subtracting the container's top.
                    r.offset(0, -container.top)
                    // When the visible bottom minus the measured height is below
                    // hostChild.searchLayoutId, top is reset to that value. This restores the
                    // row's full measured height instead of only its visible part.
                    if (r.bottom - anchorView.measuredHeight < hostChild.searchLayoutId) r.top = r.bottom - anchorView.measuredHeight
                    anchorRect = r
                }

                val hostAsChild = (getHost() as? LiveSearchHost)
                val tag = "FieldInputLiveSearchFragmentTag"
                // The lookup goes through getHost()'s fragment manager. A fragment found there is
                // reused as is: it gets none of the setup below and is not added again.
                val existing = hostAsChild?.hostFragmentManager?.findFragmentByTag(tag)
                val baseFragment = existing as? LiveSearchFragment
                    ?: LiveSearchFragment.create(field, anchorRect, fullWidth)
                    .also { newFragment ->
                        val extraMap = pos?.let { getHost()?.getAttributes(it) }
                        // Searching is enabled by default when there is no position or no host to
                        // ask.
                        val isSelectable = pos?.let { getHost()?.isSelectable(it) } ?: true

                        if (extraMap != null) {
                            // The host's attribute map is handed over only when there is a
                            // position and the host returns a map for it.
                            newFragment.extraMap = extraMap as Map<String, Any?>
                        }
                        newFragment.searchEnabled = isSelectable
                        // A new fragment is added to the search host's container under the tag, so
                        // a later dispatch can find and reuse it.
                        parentFragmentManager.applyFragmentOps {
                            setCustomAnimations(
                                2130837508,
                                2130837509,
                                2130837508,
                                2130837509
                            )
                            add(container.id, newFragment, tag)
                        }
                    }
                // Kept, new or reused, so closeSearchPanel and hasActiveSearch can find it.
                liveSearchFragment = baseFragment
            }
            FieldType.QuickSearch -> {
                val hostChild = searchHost
                val parentFragmentManager = hostChild?.hostFragmentManager ?: return
                val container = hostChild.searchContainer ?: return

                // Removed on the first result with no host filtering. A quick search pick is
                // always applied and closes the panel.
                this.setQuickSearchCallback { result ->
                    this.setQuickSearchCallback(null)
                    // The quick search result is copied into a SimpleSearchResult, so both search
                    // kinds store the same result type.
                    field.searchResult = SimpleSearchResult.copy(result)
                    (holder as? FieldRenderer)?.bindField(field, true)
                    closeSearchPanel()
                    getHost()?.applyState(field, holder !is FieldRenderer)
                }

                var anchorRect: Rect? = null
                if (this.useAnchorRect && anchorView != null) {
                    val r = Rect()
                    anchorView.getGlobalVisibleRect(r)
                    r.offset(0, -container.top)
                    if (r.bottom - anchorView.measuredHeight < hostChild.searchLayoutId) r.top = r.bottom - anchorView.measuredHeight
                    anchorRect = r
                }

                val tag = "QUICK_SEARCH_FRAGMENT_TAG"
                val hostAsChild = (getHost() as? LiveSearchHost)
                val existing = hostAsChild?.hostFragmentManager?.findFragmentByTag(tag)
                val baseFragment = existing as? LiveSearchFragment2
                    ?: LiveSearchFragment2.create(field, anchorRect, fullWidth)
                    .also { newFragment ->
                        newFragment.setAutoFocus(true)
                        parentFragmentManager.applyFragmentOps {
                            setCustomAnimations(
                                2130837508,
                                2130837509,
                                2130837508,
                                2130837509
                            )
                            add(container.id, newFragment, tag)
                        }
                    }
                quickSearchFragment = baseFragment
            }

            FieldType.DatePicker -> {
                // A field with no date opens on the current date, since Calendar.getInstance
                // starts at now.
                val currentDate = field.dateValue
                showDatePicker(
                    context = context,
                    label = field.fieldName,
                    initialDate = currentDate
                ) { _, newDate ->
                    if (newDate == null) return@showDatePicker
                    field.dateValue = newDate
                    (holder as? FieldRenderer)?.bindField(field, true)
                    getHost()?.applyState(field, holder !is FieldRenderer)
                }
            }

            FieldType.TimePicker -> {
                val currentDate = field.dateValue
                // The picker starts at the hour and minute of dateValue, but the result goes to
                // stringValue as "h:m" with no zero padding. For example, 9 and 5 give "9:5".
                showTimePicker(context, currentDate) { _, newTime ->
                    if (newTime == null) return@showTimePicker
                    field.stringValue = newTime
                    (holder as? FieldRenderer)?.bindField(field, true)
                    getHost()?.applyState(field, holder !is FieldRenderer)
                }
            }
            FieldType.DurationPicker -> {
                // Duration is kept as whole minutes in stringValue and shown as hours and minutes.
                showDurationPicker(
                    context,
                    label = field.fieldName,
                    value = field.stringValue
                ) { _, duration ->
                    if (duration == null) return@showDurationPicker
                    // The picked Date carries a millisecond count, not a moment. 1 h 30 min gives
                    // 5,400,000 ms, and 5,400,000 / 1000 / 60 stores "90".
                    field.stringValue = (duration.time / 1000 / 60).toString()
                    (holder as? FieldRenderer)?.bindField(field, true)
                    getHost()?.applyState(field, holder !is FieldRenderer)
                }
            }
            FieldType.Routing -> {
                // Runs when onActivityResult unparcels the updated field, which is then a separate
                // object from the one being edited.
                this.setRoutingCallback { updatedField ->
                    // Update original field with routing data
                    field.stringValue = updatedField.stringValue
                    field.selectedValues = updatedField.selectedValues
                }

                // The host's title for this row is passed only when a position is known; otherwise
                // the intent gets null.
                val itemName = pos?.let { getHost()?.getTitle(it) }
                val intent = RoutingActivity.buildIntent(context, field, itemName)
                launchActivityForResult(intent, RoutingActivity.requestCode)
            }

            else -> { }
        }
    }

    /**
     * Handles both selection dialogs: a valid index picks an existing option, and -1 means the
     * text the user typed.
     */
    private fun onPickListResult(
        field: FieldModel,
        holder: ViewHolder?,
        pair: Pair<Int, String>,
    ) {
        val index = pair.first
        if (index != -1) {
            // The index must lie within availableOptions.
            field.selectedValues = listOf(field.availableOptions[index])
        } else {
            val newValue = pair.second
            // -1 with empty text keeps the current selection, but the row is still rebound and the
            // host still notified below.
            if (newValue.isNotEmpty()) {
                // Typed-in value becomes a new option
                val options = mutableMapOf<String, Any?>()
                // The typed text becomes the only entry, under "name", of a JSON object from which
                // the new option is built.
                options["name"] = newValue
                val newOption = FieldOption(
                    org.json.JSONObject(
                        options
                    )
                )
                field.selectedValues = listOf(newOption)
            }
        }
        (holder as? FieldRenderer)?.bindField(field, true)
        // isEnabled is true when the holder is not a FieldRenderer, as in the other branches.
        getHost()?.applyState(field, holder !is FieldRenderer)
    }

    /** The forms a page opens and closes its search by. */
    fun show(fragment: Fragment, field: FieldModel, anchorView: View?, holder: ViewHolder?, pos: Int?) =
        showFromFragment(fragment, field, anchorView, holder, pos)

    /** Closes an open search panel; false when none was open. */
    fun dismiss(): Boolean = hasActiveSearch()

    /**
     * Same as setHost, kept weakly.
     */
    fun setListener(host: ItemSource?) = setHost(host)

    /**
     * The search takes one pick and closes on it (closeSearchPanel after each accepted result),
     * which is what its one caller asks for; there is no other mode to switch to.
     */
    fun setMultiSelect(multiSelect: Boolean) {}

    /**
     * Does nothing; every accepted search pick already closes the panel through closeSearchPanel.
     */
    fun setAutoDismiss(autoDismiss: Boolean) {}

    /**
     * Null when no editable field has been dispatched, after the onActivityResult fallback has
     * run, or once the field has been collected.
     */
    fun getField(): FieldModel? = this.fieldRef?.get()

    fun getHost(): ItemSource? = this.hostRef?.get()

    private fun rememberField(field: FieldModel?) {
        // A null argument forgets the field entirely instead of keeping an empty reference.
        this.fieldRef = if (field != null) WeakReference(field) else null
    }

    fun setHost(host: ItemSource?) {
        this.hostRef = if (host != null) WeakReference(host) else null
    }

    @JvmName("setTextCallbackFn")
    fun setTextCallback(callback: ((String) -> Unit)?) {
        this.textCallback = callback
    }

    @JvmName("getTextCallbackFn")
    fun getTextCallback(): ((String) -> Unit)? = textCallback

    fun setFullWidth(fullWidth: Boolean) {
        this.fullWidth = fullWidth
    }

    /**
     * Read at dispatch, so it affects only search fragments created afterwards.
     */
    fun setUseAnchorRect(useAnchorRect: Boolean) {
        this.useAnchorRect = useAnchorRect
    }

    /**
     * Closing the panel is a side effect of this query, so calling it twice in a row returns true
     * and then false for one open panel. With both fragments set, it takes two calls to close
     * both.
     */
    fun hasActiveSearch(): Boolean {
        if (liveSearchFragment == null && quickSearchFragment == null) return false
        closeSearchPanel()
        return true
    }

    /**
     * minYear and label are never passed by this class, so dates are unrestricted and the dialog
     * has no title from here.
     */
    private fun showDatePicker(
        context: Context,
        label: String?,
        initialDate: Date? = null,
        minYear: String? = null,
        callback: ((Boolean, Date?) -> Unit)? = null
    ) {
        val calendar = Calendar.getInstance()
        initialDate?.let { calendar.time = it }
        val datePicker = DatePickerDialog(
            context,
            { view, year, month, day ->
                onDatePicked(
                    callback,
                    view,
                    year,
                    month,
                    day
                )
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        // Limit the picker to the given year
        minYear?.toIntOrNull()?.let { year ->
            val bounds = Calendar.getInstance()
            // Calendar months count from 0, so month 0 is January and the range starts on the
            // first day of that year.
            bounds.set(year, 0, 1)
            val minDate = bounds.time
            bounds.add(Calendar.YEAR, 1)
            // One year on, minus one day, is the last day of the same year, giving a range that
            // covers exactly one calendar year.
            bounds.add(Calendar.DAY_OF_YEAR, -1)
            val maxDate = bounds.time
            datePicker.datePicker.minDate = minDate.time
            datePicker.datePicker.maxDate = maxDate.time
        }
        datePicker.show()
    }

    private fun onDatePicked(
        callback: ((Boolean, Date?) -> Unit)?,
        picker: DatePicker,
        year: Int,
        month: Int,
        day: Int
    ) {
        // isShown is checked when a date is set; a hidden picker reports false with no date, which
        // the caller ignores.
        if (picker.isShown) {
            val calendar = Calendar.getInstance()
            // Only year, month and day are set, so the Date keeps the current time of day from
            // getInstance.
            calendar.set(year, month, day)
            callback?.invoke(true, calendar.time)
        } else {
            callback?.invoke(false, null)
        }
    }

    private fun showDurationPicker(
        context: Context,
        label: String?,
        value: String?,
        callback: ((Boolean, Date?) -> Unit)?
    ) {
        // Duration is stored in minutes
        val intValue = value?.toIntOrNull() ?: 0
        // Minutes are split into the picker's fields, e.g. "90" opens at 1 h 30 min. A null or
        // non-numeric value opens at 0:00.
        val hour = intValue / 60
        val minute = intValue % 60
        // The last argument selects the 24-hour view, so durations are entered as 0 to 23 hours
        // and 0 to 59 minutes.
        val timePicker = TimePickerDialog(
            context,
            { view, h, m -> onDurationPicked(callback, view, h, m) },
            hour,
            minute,
            true
        )
        timePicker.show()
    }

    private fun onDurationPicked(
            callback: ((Boolean, Date?) -> Unit)?, picker: TimePicker,
            hour: Int, minute: Int
    ) {
        if (picker.isShown) {
            // The Date only holds milliseconds from hours and minutes, e.g. 2 h 15 min gives
            // 8,100,000 ms. The reader divides it back to minutes.
            callback?.invoke(true, Date(hour * 60 * 60000L + minute * 60000L))
        } else {
            callback?.invoke(false, null)
        }
    }

    private fun showTimePicker(
        context: Context,
        initialDate: Date?,
        callback: ((Boolean, String?) -> Unit)?
    ) {
        val calendar = Calendar.getInstance()
        initialDate?.let { calendar.time = it }
        // The last argument, false, shows a 12-hour clock, yet the listener still gets the hour of
        // day from 0 to 23.
        val timePicker = TimePickerDialog(
            context,
            { view, h, m -> onTimePicked(callback, view, h, m) },
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            false
        )
        timePicker.show()
    }

    private fun onTimePicked(
            callback: ((Boolean, String?) -> Unit)?, picker: TimePicker,
            hour: Int, minute: Int
    ) {
        if (picker.isShown) {
            // The string is built straight from the two numbers, e.g. 14 and 0 give "14:0".
            callback?.invoke(true, "$hour:$minute")
        } else {
            callback?.invoke(false, null)
        }
    }

    fun setLotCallback(callback: ((List<LotSelectionItem>) -> Unit)?) {
        this.lotCallback = callback
    }

    fun getLotCallback(): ((List<LotSelectionItem>) -> Unit)? = lotCallback

    fun setLiveSearchCallback(callback: ((SimpleSearchResult?) -> Unit)?) {
        this.liveSearchCallback = callback
    }

    fun getLiveSearchCallback(): ((SimpleSearchResult?) -> Unit)? = liveSearchCallback

    fun setQuickSearchCallback(callback: ((QuickSearchResult) -> Unit)?) {
        this.quickSearchCallback = callback
    }

    fun getQuickSearchCallback(): ((QuickSearchResult) -> Unit)? = quickSearchCallback

    fun setRoutingCallback(callback: ((FieldModel) -> Unit)?) {
        this.routingCallback = callback
    }

    fun getRoutingCallback(): ((FieldModel) -> Unit)? = routingCallback

    /**
     * Handle activity results using the stored callbacks
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // The input activities report success with result code 100
        if (resultCode != 100 || data == null) return false

        // Only the numeric and multi-line screens produce text here; the routing and lot screens
        // are handled by their own callbacks inside their branches.
        val text: String? = when (requestCode) {
            NumericInputActivity.getLandscapeColumns() -> {
                // A missing extra returns false at once and leaves the text callback installed.
                data.getStringExtra("numericInputValue") ?: return false
            }

            MultiTextInputActivity.REQUEST_CODE -> {
                data.getStringExtra("value") ?: return false
            }

            RoutingActivity.requestCode -> {
                // For routing activity, pull the updated field from the intent
                val updatedField = data.extras?.getParcelable<FieldModel>("field")
                val callback = routingCallback
                if (updatedField != null && callback != null) {
                    callback.invoke(updatedField)
                    routingCallback = null
                    return true
                }
                // With no parcel or no routing callback, the result falls through to the fallback
                // below with no text.
                null
            }

            // The lot screen's amounts go to the lot callback, which is then cleared.
            LotSelectionActivity.REQUEST_CODE -> {
                // The list is read as generic parcelables and filtered by type, so elements that
                // are not LotSelectionItem are dropped.
                val lots = data.getParcelableArrayListExtra<Parcelable>("LOT_RESULTS")
                val callback = lotCallback
                if (lots != null && callback != null) {
                    callback.invoke(lots.filterIsInstance<LotSelectionItem>())
                    lotCallback = null
                    return true
                }
                null
            }

            else -> null
        }

        // Handle regular text result using callback
        val callback = textCallback
        // The text callback runs only for the numeric and multi-line request codes, and at most
        // once per launch.
        if (text != null && callback != null) {
            callback.invoke(text)
            textCallback = null
            return true
        }

        // Fallback: any result with code 100 and data, for any request code, counts as handled
        // when the remembered field and the host are both still alive. The field is forgotten, so
        // a second such result returns false.
        if (this.getField() != null && this.getHost() != null) {
            this.rememberField(null)
            return true
        }
        return false
    }
}
