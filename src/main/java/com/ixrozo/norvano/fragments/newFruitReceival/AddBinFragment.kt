/*
 * Edits a list of bin groups, each a BinFieldGroup with count, gross, tare-per-bin and net fields,
 * on top of BaseAddingGroupFieldsFragment. setupRecyclerView reads the unit and initial-group flag
 * from the arguments, takes the host's bins, reformats their values, computes each net, and
 * appends them to the groups. After that, applyState handles each field change: it formats and
 * colours the value, lets the group update its net, and pushes totals back to the host via
 * setWeights. The host, as IAddBinFields, also supplies the target amount, the multiplier, the
 * default bin name and a bin code for new groups. The add-bin button is shown only while no group
 * exists.
 */
package com.ixrozo.norvano.fragments.newFruitReceival

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.fmtDecimal
import com.ixrozo.norvano.fragments.common.BaseAddingGroupFieldsFragment
import app.form.InputField
import app.form.ModeFormItem
import app.model2.FieldModel
import app.scale.BinFieldGroup
import app.scale.VesselEntry
import app.ui.addViewFaded
import app.ui.loadDrawable
import app.ui.removeViewFaded
import app.ui.showToast
import app.forms.TitleDetailView
import android.content.Context
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.GenericItem

class AddBinFragment : BaseAddingGroupFieldsFragment<BinFieldGroup>() {

    // The adding-groups page's hooks: one section per bin group, added with the page's button.
    override fun getActionButtonLabel(): String = ResourceUtils.getString(R.string.addbin_add_bin_btn_title)
    /**
     * Section numbers are formatted into the addbin_format_title string by getGroupTitle.
     */
    override fun getSectionTitle(number: Int): String = getGroupTitle(number)
    override fun addNewGroupUnit() = addNewItem()
    override fun usesHeaderMode() = false
    /**
     * The flag is false until setupRecyclerView reads it from the arguments.
     */
    override fun shouldAddInitialGroup() = hasInitialItems()
    override fun getIcon(position: Int): InputField? = createFormItem(position)

    /** The page's groups, every one a bin group. */
    @Suppress("UNCHECKED_CAST")
    private val fieldGroups: MutableList<BinFieldGroup> get() = groups

    /** The slot of the field being edited within its group, set when a field changes. */
    private var selectedIndex: Int? = null

    private fun setFocus(groupIndex: Int, field: FieldModel) {
        val group = fieldGroups.getOrNull(groupIndex)
        // Matches by identity, so an equal but separate FieldModel is not found. The result is
        // null when the group index is out of range or the field is not in the group.
        selectedIndex = group?.let { g -> (0 until g.getSize()).firstOrNull { g[it] === field } }
    }

    /** Shows again the rows of the group whose new bin changed its tare. */
    private fun updateEntry(slot: Int, focusedPosition: Int, groupIndex: Int) {
        fastAdapter.notifyAdapterDataSetChanged()
    }

    private fun findBinGroup(item: GenericItem?): BinFieldGroup? = item?.let { findGroupForItem(it) as? BinFieldGroup }

    private fun addFieldGroup(group: BinFieldGroup) = addGroup(group)

    private fun scrollToItem(position: Int, animated: Boolean) {
        if (animated) recyclerView.smoothScrollToPosition(position) else recyclerView.scrollToPosition(position)
    }

    private fun requireHostContext(): Context = requireContext()

    private fun showToast(context: Context, message: String) = context.showToast(message)

    private var shouldAddInitialItems = false
    private lateinit var containerLayout: LinearLayout
    private var addBinButton: TitleDetailView? = null
    private lateinit var unit: String
    private val titleText: String = ResourceUtils.getString(R.string.addbin_title)

    companion object {
        fun newInstance(addInitialItems: Boolean, unit: String): AddBinFragment {
            val fragment = AddBinFragment()
            val args = Bundle()
            args.putBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS", addInitialItems)
            args.putString("UNIT", unit)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The value passed as tare is sumGross minus sumNet; for example, gross 500 and sumNet 120
     * give 380.
     */
    private fun notifyTotalsChanged() {
        val net = sumNet()
        val gross = sumGross()
        val tare = gross - net
        fieldsListener?.setWeights(gross, net, tare)
    }

    private fun applyValueColor(value: Double, b: BinFieldGroup) {
        // colour resource used when the value exceeds the target amount (0.0 when the scale sets no limit)
        val color = if(targetAmount > 0.0 && value > targetAmount) 2131034977 else R.color.black

        // The gross and tare-per-bin fields always get the same colour from one comparison of the
        // passed value.
        b.grossField.stringValueColor = color
        b.tarePerBinField.stringValueColor = color
    }

    private val fieldsListener: IAddBinFields? get() = hostActivity as? IAddBinFields
    /**
     * Both values fall back to 0.0 without an IAddBinFields host; a multiplier of 0 makes every
     * sumNet term 0.
     */
    private val targetAmount: Double get() = (fieldsListener?.getNetWeight() ?: 0.0)
    private val multiplier: Double get() = (fieldsListener?.getGrossWeight() ?: 0.0)
    private val defaultName: String? get() = (fieldsListener?.getBinName())

    private fun sumCounts(): Int {
        var sum = 0
        for (bin in fieldGroups) {
            // Empty or non-integer counts contribute 0 rather than failing the sum.
            sum += bin.numOfBinsField.text?.toIntOrNull() ?: 0
        }
        return sum
    }

    private fun sumGross(): Double {
        var sum = 0.0
        for (bin in fieldGroups) {
            sum += bin.grossField.text?.toDoubleOrNull()  ?: 0.0
        }
        return sum
    }

    private fun sumNet(): Double {
        var sum = 0.0
        for (bin in fieldGroups) {
            val tare = bin.tarePerBinField.text?.toDoubleOrNull() ?: 0.0
            val count = bin.numOfBinsField.text?.toDoubleOrNull() ?: 0.0

            // Each group adds tare times count times multiplier; for example, tare 12.5, count 4
            // and multiplier 1 add 50.
            sum += (tare * count) * multiplier
        }
        return sum
    }

    fun getGroupTitle(position:Int) : String = ResourceUtils.getString(R.string.addbin_format_title, position)

    private fun updateAddButton() {
        val btn = addBinButton ?: return
        val lastFirstViewFadeInOut = containerLayout

        when {
            fieldGroups.isEmpty() -> {
                // Checking child 0 keeps the button from being added twice; removal likewise only
                // happens when the button is the first child.
                if (lastFirstViewFadeInOut.getChildAt(0) != btn) {
                    lastFirstViewFadeInOut.addViewFaded(btn)
                }
            }
            else -> {
                if (lastFirstViewFadeInOut.getChildAt(0) == btn) {
                    lastFirstViewFadeInOut.removeViewFaded(0, duration = 300)
                }
            }
        }
    }

    fun hasInitialItems(): Boolean = shouldAddInitialItems

    override fun applyState(field: FieldModel, fromInit: Boolean) {
        val fieldGroupIndex = indexOfField(field)

        // A field outside every group returns before super.applyState, so the base class does not
        // see the change either.
        if (fieldGroupIndex == -1) return

        setFocus(fieldGroupIndex, field)

        val fc = focusedPosition
        val group = fieldGroups.getOrNull(fieldGroupIndex)
        if (group != null) {
            val position = selectedIndex
            if (position != null) {
                when (group.getFieldKind(position)) {
                    BinFieldGroup.FieldKind.TarePerBin -> {
                        group.tarePerBinField.text?.toDoubleOrNull()?.let {
                            var colorRes: Int? = null

                            // A zero tare gets the warning colour and a toast. In both cases the
                            // value is rewritten through fmtDecimal, and unparsable text is left
                            // untouched.
                            if (it == 0.0) {
                                colorRes = R.color.warning
                                showToast(requireHostContext(), ResourceUtils.getString(R.string.addbin_invalid_amount_tost))
                            } else {
                                colorRes = R.color.black
                            }

                            colorRes?.let { field.stringValueColor = it }
                            group.tarePerBinField.text = it.fmtDecimal()
                        }
                    }

                    BinFieldGroup.FieldKind.Gross -> {
                        // Parses, reformats and writes back the gross, then recolours the group
                        // against the target amount using the formatted value.
                        group.grossField.text?.toDoubleOrNull()?.fmtDecimal()?.let {
                            group.grossField.text = it
                            it.toDoubleOrNull()?.let { value -> applyValueColor(value, group) }
                        }
                    }

                    BinFieldGroup.FieldKind.NewBin -> {
                        (field as? VesselEntry)?.let(group::onNewBinChanged)

                        if (fc != null)
                            updateEntry(position, fc, fieldGroupIndex)
                    }

                    else -> {}
                }

                // Runs for every field kind whose slot was found, including the ones with no
                // branch above, so totals are pushed after any such change.
                group.updateNet(multiplier)
                notifyTotalsChanged()
            }
        }

        super.applyState(field, fromInit)
    }

    override fun reloadFields() {
        super.reloadFields()
        updateAddButton()
        notifyTotalsChanged()
    }

    fun getTitle(): String? = titleText

    override fun createFormItem(position: Int): InputField? {
        val item = fastAdapter.getItem(position)
        // Every item except the bin-count field of a bin group falls through to the base class.
        val modelItem = item as? ModeFormItem ?: return super.createFormItem(position)
        val field = modelItem.model as FieldModel? ?: return super.createFormItem(position)
        val group = findBinGroup(item) ?: return super.createFormItem(position)
        if (field !== group.numOfBinsField) return super.createFormItem(position)

        // With canBeEmpty set, the helper at the end of the file makes the field not required, and
        // the string name is used as its title.
        return InputField(
            value = field.stringValue,
            hint = "",
            canBeEmpty = true,
            name = ResourceUtils.getString(R.string.addbin_remaining_amount),
            isRequired = false,
            suffix = "",
            autoFocus = false,
        ).apply {
            defaultValue = 1.0
            multiline = true
        }
    }

    override fun getErrorCount(): Int {
        return -1
    }

    override fun setupRecyclerView(view: View?, savedInstanceState: Bundle?) {
        super.setupRecyclerView(view, savedInstanceState)
        // A missing unit becomes an empty string, which is then passed to setUnits for every
        // group.
        unit = arguments?.getString("UNIT") ?: ""
        // newInstance's flag: with no bins from the receival, the page starts with one empty bin group.
        shouldAddInitialItems = arguments?.getBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS") ?: false
        val list = recyclerView
        // 60dp converted to pixels, 60 when no resources are available
        val resources = App.compositionRoot.resources
        val bottomPadding = if (resources != null) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, resources.displayMetrics).toInt()
        } else {
            60
        }
        list.setPadding(0, 0, 0, bottomPadding)

        if (view != null) {
            // The button exists only when both the view and a context exist. Without the icon, it
            // keeps no title or detail.
            addBinButton = context?.let { context ->
                TitleDetailView(context).apply {
                    id = View.generateViewId()
                    val icon = loadDrawable(R.drawable.ic_composition_scale_24px)
                    if (icon != null) {
                        setTitleDetail(
                            ResourceUtils.getString(R.string.addbin_add_bin_btn_title),
                            ResourceUtils.getString(R.string.addbin_add_bin_btn_description),
                            icon,
                        )
                    }
                }
            }
            // When there is no view, containerLayout stays unassigned, but addBinButton is null
            // too, so updateAddButton returns before touching it.
            containerLayout = binding.contentHeader
        }

        // Host bins are appended to fieldGroups, so every run of this setup adds them again.
        fieldsListener?.bins?.let{
           for (b in it) {
               b.setUnits(unit, defaultName ?: "")

               val gross = b.grossField.text?.toDoubleOrNull()
               gross?.let {
                   b.grossField.text = it.fmtDecimal()
               }
               val tare = b.tarePerBinField.text?.toDoubleOrNull()
               tare?.let {
                   b.tarePerBinField.text = it.fmtDecimal()
               }

               val qty = b.numOfBinsField.text?.toIntOrNull()

               if (gross != null && tare != null && qty != null) {
                   // Values are rounded through fmtDecimal first, so the net matches the displayed
                   // numbers: gross 100, tare 2.5, qty 4 and multiplier 1 give net 90.
                   val gross = gross.fmtDecimal().toDouble()
                   val tare = tare.fmtDecimal().toDouble()

                   val net = gross - (tare * qty * multiplier)

                   b.netField.text = net.fmtDecimal()
                   // A negative net is what findFirstInvalidIndex later searches for.
                   b.netField.stringValueColor = if (net < 0.0) R.color.warning else R.color.black

                   applyValueColor(gross, b)
               }

               fieldGroups.add(b)
           }
        }
    }

    /**
     * Each new group gets the current unit, the host's default name and the host's bin code passed
     * to setNetText, all falling back to empty strings. After the group is added, the add button
     * is hidden.
     */
    fun addNewItem() {
        val groupFields = BinFieldGroup()
        groupFields.setUnits(unit, defaultName ?: "")
        val code = fieldsListener?.getBinCode() ?: ""
        groupFields.setNetText(code)

        addFieldGroup(groupFields)
        updateAddButton()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        notifyTotalsChanged()
    }

    /**
     * Positions count every adapter item, headers included, so the result can be passed straight
     * to the RecyclerView. On a match, the list jumps there without animation and shows a toast;
     * otherwise the result is -1.
     */
    fun findFirstInvalidIndex(): Int {
        val adapter = fastAdapter
        var position = 0
        var found = false
        for (item in adapter.adapterItems) {
            val formItem = item as? ModeFormItem
            val field = formItem?.model as FieldModel?
            val bin = findBinGroup(item)

            // The identity check ties an item to its own group's net field; a missing group, a
            // missing field or an unparsable value never counts as negative.
            if (bin?.netField === field && field?.stringValue?.toDoubleOrNull()?.let { it < 0.0 } ?: false) {
                found = true
                break
            }

            position++
        }

        if (found) {
            scrollToItem(position, false)
            context?.let {
                showToast(it, ResourceUtils.getString(R.string.addbin_insufficient_amount_toast))
            }
        } else {
            position = -1
        }

        return position
    }

    /**
     * Equals the tare value sent to the host in notifyTotalsChanged.
     */
    fun getDifference() = sumGross() - sumNet()
    fun getTotalCount() = sumCounts()
    fun getItems() = fieldGroups
}

// The forms of the field, adapter and host members this page calls.
private var FieldModel.text: String?
    get() = stringValue
    set(value) { stringValue = value ?: "" }
/**
 * Collects the item at every position, dropping positions that return null.
 */
private val FastAdapter<GenericItem>.adapterItems: List<GenericItem> get() = (0 until itemCount).mapNotNull { getItem(it) }
/**
 * Keeps only the BinFieldGroup entries from the host's bins.
 */
private val IAddBinFields.bins get() = getBins().filterIsInstance<BinFieldGroup>()

/** A bin count entry: its value, hint, name and unit suffix. */
private fun InputField(value: String, hint: String, canBeEmpty: Boolean, name: String, isRequired: Boolean, suffix: String, autoFocus: Boolean) =
    InputField(text = value, unit = suffix, required = isRequired && !canBeEmpty, title = name.ifEmpty { hint }, editable = true)
