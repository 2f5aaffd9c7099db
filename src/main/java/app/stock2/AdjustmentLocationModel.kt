/*
 * Represents one stock location in a list where the user enters the counted amount and, if it
 * differs from the system quantity, a reason. `bindView` fills the `ViewHolder` from the
 * `Distribution` and the two `FieldModel`s. It ends in `setAmountValue`, which works out the gain
 * or loss against the rounded on-hand quantity and shows the reason field only when there is one.
 * `updateErrorStates` sets or clears the Error flags that `bindView` later reads, and
 * `hasValidFields` checks the mandatory fields. `toMap` builds the outgoing payload, and items are
 * grouped by building.
 */
package app.stock2

import android.os.Parcelable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import animation.LabelAnimator
import app.distribution.Distribution
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.GroupableItem
import app.ui.binding.InputFormBinding
import app.ui.setTextViewColorRes
import com.mikepenz.fastadapter.items.AbstractItem
import com.ixrozo.norvano.App
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.customViews.InputFieldTypeView
import com.ixrozo.norvano.fragments.LiveSearchFragment
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.isGone
import com.ixrozo.norvano.setGoneWhen
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import kotlin.math.abs
import com.ixrozo.norvano.getLocalizedString
import com.ixrozo.norvano.formatNumberWithRounding

/**
 * `reason` and `isLotTracked` can be reassigned, while `distribution` and `actualAmountField` are
 * fixed references whose `FieldModel` state (value, attention flags) still changes in place.
 */
@Parcelize
@Serializable
data class AdjustmentLocationModel(
    val distribution: Distribution,
    val actualAmountField: FieldModel,
    var reason: FieldModel,
    var isLotTracked: Boolean = false
    ):AbstractItem<AdjustmentLocationModel.ViewHolder>(), GroupableItem, Parcelable {

    /**
     * Gives the generic input-form binding views role names; for example `labelOne` carries the
     * gain/loss label and `errorGroup` is the whole delta group.
     */
    class ViewHolder(binding: InputFormBinding):  RecyclerView.ViewHolder(binding.root) {
        val primaryHeaderTextView = binding.titleText
        val primaryLabelTextView = binding.labelOne
        val details = binding.labelTwo
        val expectedValueTextView = binding.subtitleText
        val lotAreaLayout = binding.hintGroup
        val locationTextView = binding.labelFour
        val locationHeaderTextView = binding.labelThree
        val lotTextViewView = binding.labelSix
        val lotHeaderTextViewView = binding.labelFive
        val amountField = binding.primaryField
        val reason = binding.secondaryField
        val editIcon = binding.statusIcon
        val deltaDetailsTextView = binding.errorGroup
        val containerView = binding.contentContainer

        /**
         * Clones the container's current constraints so only the amount field's bottom constraint
         * changes. When the reason field is hidden, the amount field's bottom is pinned to the
         * parent; when it is visible, that constraint is removed again before `applyTo` writes the
         * set back.
         */
        private fun setReasonGone(gone: Boolean) {
            reason.setGoneWhen(gone)
            ConstraintSet().apply {
                clone(containerView)
                if (gone) {
                    // 1dp bottom margin, or 1px when no resources are available
                    val resources = App.context.resources
                    val margin = if (resources == null) {
                        1
                    } else {
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics).toInt()
                    }
                    connect(amountField.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, margin)
                } else {
                    clear(amountField.id, ConstraintSet.BOTTOM)
                }
                applyTo(containerView)
            }
        }
        /**
         * A null `newQty` leaves the amount field empty, and `updateDelta` then hides the delta
         * and the reason field. Otherwise the amount is formatted at `precision` and joined with
         * `unit` through the button value format string.
         */
        fun setAmountValue(sysQty: Double, newQty: Double?, precision: Int, unit: String, animated: Boolean = false) {
            val amountText: String = newQty?.let { amount ->
                getLocalizedString(R.string.button_value_format, formatNumberWithRounding(amount, precision).toString(), unit)
            }.orEmpty()

            amountField.setText(amountText, animated)
            updateDelta(
                sysQty = sysQty,
                newQty = newQty,
                decimalDigits = precision,
                unitName = unit,
                animated = animated
            )
        }
        fun setReasonValue(newValue: String, animated: Boolean) = reason.setText(newValue, animated)

        private fun updateDelta(
            sysQty: Double,
            newQty: Double?,
            decimalDigits: Int,
            unitName: String,
            animated: Boolean
        ) {
            val context = itemView.context

            var gainedLabel = ""
            var numberAmountGained = ""
            var colorRes = R.color.defaultTextColor

            if (newQty != null) {
                // The on-hand quantity is formatted at the unit's precision and parsed back, so
                // the comparison uses the value the user sees. If that formatting rounds 10.04 to
                // 10.0 at precision 1, an entry of 10.0 counts as equal and shows no delta.
                val roundedSysQty = formatNumberWithRounding(sysQty, decimalDigits).toDouble()
                // Only the size of the difference is kept here; its direction comes from the
                // `when` branch. For example, an entry of 8 against 10 lands in the lost branch
                // with a difference of 2.
                val diffAmount =
                    abs(newQty - roundedSysQty)

                when {
                    // Counted more than expected gives the "gained" label in the warning orange
                    // colour.
                    newQty > roundedSysQty -> {
                        gainedLabel = getString(
                            R.string.amount_label_format,
                            getString(R.string.gained)
                        )
                        numberAmountGained = getString(
                            R.string.button_value_format,
                            formatNumberWithRounding(diffAmount, decimalDigits).toString(),
                            unitName
                        )
                        colorRes = R.color.warningOrangeColor
                    }

                    // Counted less than expected gives the "lost" label in red.
                    newQty < roundedSysQty -> {
                        gainedLabel = getString(
                            R.string.amount_label_format,
                            getString(R.string.lost)
                        )
                        numberAmountGained = getString(
                            R.string.button_value_format,
                            formatNumberWithRounding(diffAmount, decimalDigits).toString(),
                            unitName
                        )
                        colorRes = R.color.redText
                    }

                    else -> {
                        // Equal -> everything stays default/blank
                    }
                }
            }

            // Show/hide "reason" field depending on whether we have a gain/loss message
            setReasonGone(gainedLabel.isEmpty())

            // Bind the actual gain/loss UI
            showGainLoss(gainedLabel, numberAmountGained, colorRes, animated)
        }
        /**
         * Has three paths. An empty label or amount clears both texts and hides the delta group.
         * An animated update of an already visible group fades the colours over 1000 ms and pulses
         * the amount's scale. Every other case sets text and colour directly and shows the group,
         * so a group that was hidden never animates in.
         */
        private fun showGainLoss(
            label: String,
            amount: String,
            @ColorRes colorRes: Int,
            animated: Boolean
        ) {
            // Empty state -> reset UI
            if (label.isEmpty() || amount.isEmpty()) {
                details.text = ""
                details.setTextViewColorRes(colorRes)

                primaryLabelTextView.text = ""
                primaryLabelTextView.setTextViewColorRes(colorRes)

                deltaDetailsTextView.setGoneWhen(true)
                return
            }

            // Animated and group currently visible -> update smoothly
            if (animated && !deltaDetailsTextView.isGone()) {
                deltaDetailsTextView.setGoneWhen(false)

                LabelAnimator.animateTextColor(primaryLabelTextView, colorRes, 1000L)
                primaryLabelTextView.text = label

                LabelAnimator.animateTextColor(details, colorRes, 1000L)
                // The new amount text is set inside the callback of the shrink animation, so it
                // swaps in at the small scale before growing back to full size.
                LabelAnimator.animateScale(details, 0.4f, 0.4f, 500L) {
                    details.text = amount
                    LabelAnimator.animateScale(details, 1f, 1f, 500L)
                }

                return
            }

            // Non-animated or no group visible -> just set
            primaryLabelTextView.text = label
            primaryLabelTextView.setTextViewColorRes(colorRes)

            details.text = amount
            details.setTextViewColorRes(colorRes)

            deltaDetailsTextView.setGoneWhen(false)
        }
    }

    companion object {

        /**
         * Returns null for a null distribution, or if anything thrown while building the fields is
         * caught. The amount field's unit is copied from the distribution's unit abbreviation, and
         * the reason is a single-select live search over stock adjustment reasons.
         */
        fun create(distribution: Distribution?, withLotTracking: Boolean): AdjustmentLocationModel? {
            if (distribution == null) return null

            return try {
                AdjustmentLocationModel(
                    distribution = distribution,
                    actualAmountField = FieldModel(
                        name = getLocalizedString(R.string.field_hint_actual_amount),
                        type = FieldType.Number
                    ).apply {
                        unit = distribution.unit.abbreviation
                    },
                    reason = FieldModel.createLiveSearch(
                        getString(R.string.field_hint_adjustment_reason),
                        LiveSearchFragment.LiveSearchType.StockAdjustmentReason.value,
                        isMultiSelect = false
                    ),
                    isLotTracked = withLotTracking
                )
            } catch (e: Exception) {
                null
            }
        }
    }

    override val layoutRes: Int
        get() = R.layout.input_form

    /**
     * The adapter's view-type key, which here is a layout id different from the inflated
     * `layoutRes`.
     */
    override val type: Int
        get() = R.layout.input_row_card

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(InputFormBinding.bind(v))
    }

    /**
     * Binds the fields first and calls `setAmountValue` last, because that call decides whether
     * the reason field and delta group are visible. The edit icon shows only for a distribution
     * whose id is -1. The lot name is written even when lot tracking is off; only its area is
     * hidden.
     */
    override fun bindView(
        holder: ViewHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        val decimalDigits = distribution.unit.precision
        holder.apply {
            editIcon.setGoneWhen(distribution.id != -1)

            // --- LOT ---
            val lotName = distribution.lot?.name
            lotTextViewView.text = lotName

            lotAreaLayout.setGoneWhen(!isLotTracked)

            lotHeaderTextViewView.text = getString(
                R.string.amount_label_format,
                getString(R.string.field_hint_lot_number)
            )

            // --- Storage area ---
            val bay = distribution.bay
            // A non-empty bay is combined with the storage area name through a format string; a
            // null or empty bay shows the area name alone.
            val locationText =
                if (!bay.isNullOrEmpty()) {
                    getString(R.string.field_hint_location_bay, distribution.storageArea.name, bay)
                } else {
                    distribution.storageArea.name
                }
            locationTextView.text = locationText

            locationHeaderTextView.text = getString(
                R.string.amount_label_format,
                getString(R.string.storage_area)
            )

            // --- Amount field ---
            amountField.mandatory = actualAmountField.isMandatory
            amountField.setTitleAndIcon(getString(R.string.field_hint_actual_amount), R.drawable.amount_field_icon)
            // Mirrors the Error flag that `updateErrorStates` keeps on the field model.
            amountField.state = if (actualAmountField.hasAttentionLevel(DialogHelper.FieldFlag.Error))
                InputFieldTypeView.State.Error else
                InputFieldTypeView.State.Normal

            // --- Reason field ---
            reason.mandatory = this@AdjustmentLocationModel.reason.isMandatory
            reason.setTitleAndIcon(getString(R.string.field_hint_adjustment_reason), R.drawable.reason_field_icon)
            val reasonValue =
                this@AdjustmentLocationModel.reason.searchResult?.name ?: ""
            reason.setText(reasonValue, shouldAnimate = false)
            reason.state = if (this@AdjustmentLocationModel.reason.hasAttentionLevel(DialogHelper.FieldFlag.Error))
                InputFieldTypeView.State.Error else
                InputFieldTypeView.State.Normal

            // --- Expected quantity ---
            val sysQty = distribution.quantity.onHand

            expectedValueTextView.text = getString(
                R.string.button_value_format,
                formatNumberWithRounding(sysQty, decimalDigits).toString(),
                actualAmountField.unit
            )
            primaryHeaderTextView.text = getString(
                R.string.amount_label_format,
                getString(R.string.expected)
            )

            // --- Actual amount + delta ---
            setAmountValue(
                sysQty = sysQty,
                newQty = actualAmountField.stringValue.toDoubleOrNull(),
                precision = decimalDigits,
                unit = actualAmountField.unit
            )
        }
    }

    /**
     * Compares strings rather than numbers: the formatted on-hand text against the raw entered
     * text. Any entry whose text differs, including an unparsable one, therefore counts as a
     * mismatch.
     */
    private fun hasAmountMismatch(): Boolean
        = formatNumberWithRounding(distribution.quantity.onHand, distribution.unit.precision) != actualAmountField.stringValue
    /**
     * A non-mandatory field always passes, and a mandatory one must not be empty.
     */
    fun hasValidFields(): Boolean =
        (!reason.isMandatory || !reason.isEmpty) &&
        (!actualAmountField.isMandatory || !actualAmountField.isEmpty)

    /**
     * For each field, the Error flag ends up set exactly when the field is mandatory and empty. An
     * existing flag is kept in that case and removed otherwise, and a missing flag is added when
     * the field becomes mandatory and empty.
     */
    fun updateErrorStates() {
        with(actualAmountField) {
            if (hasAttentionLevel(DialogHelper.FieldFlag.Error)) {
                if (isEmpty && isMandatory) {
                    /*NO OPERATION */
                } else
                    removeAttentionLevel(DialogHelper.FieldFlag.Error)
            } else {
                if (isEmpty && isMandatory)
                    addAttentionLevel(DialogHelper.FieldFlag.Error)
            }
        }

        with(reason) {
            if (hasAttentionLevel(DialogHelper.FieldFlag.Error)) {
                if (isEmpty && isMandatory) {
                    /*NO OPERATION */
                } else
                    removeAttentionLevel(DialogHelper.FieldFlag.Error)
            } else {
                if (isEmpty && isMandatory)
                    addAttentionLevel(DialogHelper.FieldFlag.Error)
            }
        }
    }

    /**
     * Items are grouped under their distribution's building, with the building name as the title
     * and its id as the key.
     */
    override fun groupTitle(): String = distribution.building.name
    override fun groupKey(): String = distribution.building.id.toString()
    override fun toParcelable(): AdjustmentLocationModel = this

    /**
     * `quantity` is added only when the entered text parses as a number. `reason` is added only
     * when there is a mismatch and a reason was chosen, so an entry of "abc" with a chosen reason
     * sends the reason without a quantity. Lot data in the distribution map follows
     * `isLotTracked`.
     */
    fun toMap(): MutableMap<String, Any?> {

        val adjustmentMap:MutableMap<String, Any?> = mutableMapOf()

        adjustmentMap["itemId"] = distribution.distributionItem.id
        adjustmentMap["itemCode"] = distribution.distributionItem.code
        adjustmentMap["distribution"] = distribution.toMap(includeItemBatch = isLotTracked)

        val actualQuantity:Double? = actualAmountField.stringValue.toDoubleOrNull()

        actualQuantity?.let {
            adjustmentMap["quantity"] = mapOf(
                "onHand" to it
            )
        }

        if(hasAmountMismatch()){

            reason.searchResult?.let {
                adjustmentMap["reason"] = mapOf(
                    "id" to it.id
                )
            }
        }

        return adjustmentMap
    }

}
