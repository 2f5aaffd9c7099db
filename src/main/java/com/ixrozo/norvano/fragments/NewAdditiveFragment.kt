package com.ixrozo.norvano.fragments

import android.os.Bundle
import android.view.View
import app.model2.FieldModel
import app.model2.RateFieldGroup
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.common.BaseAddingGroupFieldsFragment
import com.ixrozo.norvano.getLocalizedQuantityString
import com.ixrozo.norvano.getLocalizedString
import java.lang.ref.WeakReference

/**
 * The additives page of an operation: one group per additive (the additive, its rate of addition
 * and rate unit, the amount, and a location or lot where the additive asks for one). The host
 * gives the starting additives and the volume (or weight) they are dosed into; a rate gives the
 * amount and an amount gives the rate.
 */
class NewAdditiveFragment : BaseAddingGroupFieldsFragment<RateFieldGroup>() {

    enum class OperationMode {
        VolumeMode,
        WeightMode,
    }

    private val additiveListener get() = listener as? IAdditiveListener

    private val rateType
        get() = if (arguments?.getInt(MODE_KEY) == OperationMode.WeightMode.ordinal) RateFieldGroup.RateType.Weight
        else RateFieldGroup.RateType.Volume

    private var onChangeCallback: (() -> Unit)? = null

    /** Runs after each change to an additive group. */
    fun setOnChangeCallback(callback: () -> Unit) {
        onChangeCallback = callback
    }

    /** The additive groups in their order on the page. */
    fun rateGroups(): List<RateFieldGroup> = groups.filterIsInstance<RateFieldGroup>()

    /** The additive groups as they stand on the page. */
    fun currentItems(): List<RateFieldGroup> = rateGroups()

    private var pendingWhenReady: (() -> Unit)? = null

    /** Runs [block] once the page's rows exist: at once, or when the page is set up. */
    fun whenReady(block: () -> Unit) {
        if (view != null) block() else pendingWhenReady = block
    }

    /** The volume (or weight) the additives are dosed into, as the host reports it. */
    fun computeRate(): Double? = additiveListener?.additiveQuantity

    /** Selects option [value] of field [fieldIndex] in the additive group [typeIndex]. */
    fun applyFieldValue(form: NewAdditiveFragment, fieldIndex: Int, value: Int, typeIndex: Int) {
        val field = form.rateGroups().getOrNull(typeIndex)?.get(fieldIndex) ?: return
        field.availableOptions.getOrNull(value)?.let { field.selectedValues = listOf(it) }
        form.applyState(field, true)
    }

    override fun getActionButtonLabel(): String = getLocalizedString(R.string.add_section)

    override fun getSectionTitle(number: Int): String =
        getLocalizedQuantityString(R.plurals.additive_count_pl, number, number)

    override fun usesHeaderMode(): Boolean = false

    override fun addNewGroupUnit() {
        addGroup(RateFieldGroup(rateType))
    }

    override fun setupRecyclerView(view: View?, bundle: Bundle?) {
        super.setupRecyclerView(view, bundle)
        val initial = additiveListener?.additives.orEmpty().filterIsInstance<RateFieldGroup>()
        // The form's additives are dosed the way this page doses them.
        initial.forEach { it.updateRateType(rateType) }
        groups.addAll(initial)
        pendingWhenReady?.invoke()
        pendingWhenReady = null
    }

    override fun applyState(field: FieldModel, baseAdapter: Boolean) {
        val group = rateGroups().getOrNull(indexOfGroupContaining(field))
        if (group != null) {
            when {
                field === group.additive -> {
                    // A new additive clears the group, then its details bring the units, locations
                    // and lots.
                    group.loadFromAdditive()
                    val details = DetailsRequestCallback(
                        WeakReference(this), group, null, this, 0, rateGroups().indexOf(group), requireContext()
                    )
                    group.loadAdditive { item, error ->
                        if (item != null) details(item, error)
                        reloadFields()
                    }
                }
                field === group.rateOfAdd -> {
                    group.updateMode = RateFieldGroup.UpdateMode.Rate
                    group.recalculate(computeRate())
                }
                field === group.amount -> {
                    group.updateMode = RateFieldGroup.UpdateMode.Amount
                    group.recalculate(computeRate())
                }
            }
        }
        super.applyState(field, baseAdapter)
        if (group != null) reloadFields()
        onChangeCallback?.invoke()
    }

    companion object {
        private const val MODE_KEY = "OPERATION_MODE"

        fun newInstance(mode: OperationMode, addTabs: Boolean, position: Int) = NewAdditiveFragment().apply {
            arguments = Bundle().apply {
                putInt(MODE_KEY, mode.ordinal)
                putBoolean("SHOULD_ADD_INITIAL_GROUP_ITEMS", addTabs)
                putInt("PAGE_INDEX", position)
            }
        }
    }
}
