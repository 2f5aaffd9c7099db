/*
 * A FastAdapter list item that draws the footer of one field. The field type picks both the layout
 * and the holder: Dip and TransferAmount fields use the stats layout bound by DipFooterViewHolder,
 * and every other type uses a single text view bound by SimpleFooterViewHolder. type, layoutRes
 * and getViewHolder branch on the same two types, so a recycled view always matches the binding
 * applied to it. bindView sets the background and the footnote on either holder. For the dip
 * holder it then runs bind16, which uses the dip stage and the computed results to decide whether
 * the info row shows and what the dip, transfer and error labels say.
 */
package com.ixrozo.norvano

import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ItemStatsBinding
import app.ui.binding.SingleTextBinding
import com.mikepenz.fastadapter.items.AbstractItem
import app.model2.FieldModel
import app.model2.FieldType
import app.model2.GroupKey
import app.model2.MeasureStage
import kotlin.math.absoluteValue

//<editor-fold desc="model">
class FieldFooterAdapter(
    private val field: FieldModel,
    private val background: Drawable? = null
) : AbstractItem<FieldFooterAdapter.FooterViewHolder>() {

    /**
     * Computed once, when the item is built. A MultiField falls back to its instructions when
     * footNote is null, and any remaining null becomes "", so setTextOrHide always gets a non-null
     * string.
     */
    private var displayText =
        when (field.fieldType) {
            FieldType.MultiField ->
                field.footNote ?: field.fieldInstructions
            else -> field.footNote
        }
                ?: ""

    //</editor-fold>

    //<editor-fold desc="recycler view adapter">

    override fun bindView(viewHolder: FooterViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)

        viewHolder.itemView.background = background

        // For a dip holder, bind16 then sets this same view's text again from field.footNote.
        viewHolder.footnoteView.setTextOrHide(displayText)

        when (viewHolder) {
            is SimpleFooterViewHolder -> Unit
            is DipFooterViewHolder -> viewHolder.bind16(field)
        }

    }

    /**
     * The branches must stay in step with type and layoutRes. If they drifted,
     * ItemStatsBinding.bind would run on the single text layout and would not find the views it
     * expects.
     */
    override fun getViewHolder(v: View): FooterViewHolder {
        val footerViewHolder =
            when (field.fieldType) {
                FieldType.Dip, FieldType.TransferAmount -> DipFooterViewHolder(ItemStatsBinding.bind(v))
                else -> SimpleFooterViewHolder(SingleTextBinding.bind(v))
            }

        // The background is set here at creation and again in every bindView.
        footerViewHolder.itemView.background = background

        return footerViewHolder
    }


    override val type: Int
        get() = when (this.field.fieldType) {
            FieldType.Dip, FieldType.TransferAmount -> R.id.dip_stats_id
            else -> R.id.group_text_id
        }

    override val layoutRes: Int
        get() = when (this.field.fieldType) {
            FieldType.Dip, FieldType.TransferAmount -> R.layout.item_stats
            else -> R.layout.single_text_view
        }

    //</editor-fold>

    //<editor-fold desc="viewHolder">
    abstract class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract val footnoteView: TextView
    }

    /**
     * Labels come from item_stats in pairs: statOne/valueOne hold the target dip, statTwo/valueTwo
     * hold the transfer, and statThree holds the error.
     */
    class DipFooterViewHolder(binding: ItemStatsBinding) : FooterViewHolder(binding.root) {
        override val footnoteView: TextView = binding.labelText
        private val infoWrapper = binding.footer
        private val dipTitleLabel = binding.statOne
        private val dipValueLabel = binding.valueOne
        private val transferTitleLabel = binding.statTwo
        private val transferValueLabel = binding.valueTwo
        private val errorLabel = binding.statThree

        /**
         * The info row starts hidden and only bind16 reveals it.
         */
        init {
            infoWrapper.visibility = View.GONE
        }

        /**
         * In the Measure stage the row shows only when results exist. In other stages a missing or
         * zero transfer amount, or a Pre stage mismatch, hides the row unless the current stage
         * carries an error. For example, transferAmount "0" with stage Pre and an error on that
         * stage still shows the row, so the error can be reported.
         */
        fun bind16(field: FieldModel) {
            footnoteView.text = field.footNote

            val dipStage: MeasureStage? = field.dipStage

            val dipResults: DipResult? = field.calculatedDipResults

            if (dipStage == MeasureStage.Measure) {
                if (dipResults != null) {
                    bindMeasureField(field)
                }

                infoWrapper.setGoneWhenFlag(dipResults == null)
                return
            }

            val transferValue = field.dipDetails?.transferAmount?.toDoubleOrNull()

            // True when the stage is Pre, results exist, the pre and post step numbers are equal
            // (for example 4 and 4) and pre has no error.
            val isPreStageMismatch =
                (dipStage == MeasureStage.Pre) && (dipResults != null) && (dipResults.pre.stepNumber == dipResults.post.stepNumber) && (dipResults.pre.error == null)

            if (transferValue == null || transferValue == 0.0

                || isPreStageMismatch
            ) {
                if (dipStage == null) {
                    infoWrapper.setGoneWhenFlag(true)
                    return
                }

                val stageError = dipResults?.getResultFor(dipStage)?.error

                if (stageError == null) {
                    infoWrapper.setGoneWhenFlag(true)
                    return
                }

            }

            infoWrapper.setGoneWhenFlag(false)

            // Without a stage or results, the dip value is hidden and the unit comes from the
            // field instead of from the results.
            if (dipStage == null || dipResults == null) {
                bindDipValue(null, null)
                bindTitle(field)
                bindTransferValue(transferValue, field.unit)
                bindErrorMessage(null)
                return
            }

            bindDipValue(dipResults.targetDip, field.groupKey)
            bindTitle(field)
            bindTransferValue(transferValue, dipResults.unit)
            bindErrorMessage(dipResults.getResultFor(dipStage).error)
        }

        /**
         * The transfer is the measured volume minus the current volume. For example, 100 measured
         * minus 120.5 current gives -20.5, which shows as 20.5 under the removed title. If either
         * volume fails to parse, the "--" placeholder stays.
         */
        private fun bindMeasureField(field: FieldModel) {
            val dipResults = field.calculatedDipResults ?: return
            transferTitleLabel.text =
                getLocalizedString(R.string.removed) + "/" + getLocalizedString(R.string.added) + " :"
            transferValueLabel.text = "--"
            bindDipValue(null, null)

            val preVolume =
                field.dipDetails?.currentVolume?.toDoubleOrNull()

            val postVolume = dipResults.getResultFor(MeasureStage.Measure).volume?.toDoubleOrNull()

            if (preVolume != null && postVolume != null) {
                val transferValue = postVolume - preVolume
                bindTransferValue(transferValue, dipResults.unit)

                bindTransferTitle(transferValue)

            }

            bindErrorMessage(dipResults.getResultFor(MeasureStage.Measure).error)
        }

        /**
         * A null value makes both dip labels invisible. The value "--" removes the value label and
         * puts a group-specific title centred in the noWrong colour with weight 0.6. Any other
         * value gets the "target dip :" title, right-aligned with weight 0.95.
         */
        private fun bindDipValue(value: String?, groupKey: GroupKey?) {
            dipValueLabel.text = value

            val noStats = (value == null)
            dipTitleLabel.setInvisibleWhenFlag(noStats)
            dipValueLabel.setInvisibleWhenFlag(noStats)

            val noVolume = (value == "--")
            dipValueLabel.setGoneWhenFlag(noVolume)

            val title =
                when (groupKey) {
                    is GroupKey.SourceKey -> getLocalizedString(R.string.drain)
                    is GroupKey.Destination -> getLocalizedString(R.string.dip)
                    else -> QuameNexError.TargetDipOutOfRangeError(null).description
                }

            // The title worked out from groupKey is used only when the value is "--".
            dipTitleLabel.text = if (noVolume.not()) getLocalizedString(R.string.target_dip) + " :" else title

            dipTitleLabel.gravity = if (noVolume) Gravity.CENTER else Gravity.END or Gravity.CENTER_VERTICAL

            val textColor = if (noVolume) R.color.noWrong else R.color.prime_normal_dark

            dipTitleLabel.setTextColor(ContextCompat.getColor(App.compositionRoot, textColor))

            // The new params keep the current width and height and change only the weight, so they
            // assume the parent is a LinearLayout.
            dipTitleLabel.layoutParams = LinearLayout.LayoutParams(
                dipTitleLabel.layoutParams.width,
                dipTitleLabel.layoutParams.height,
                if (noVolume) 0.6F else 0.95F
            )
        }

        /**
         * TargetDipOutOfRangeError never appears in this label. Any other error shows its
         * description, and null hides the label.
         */
        private fun bindErrorMessage(error: QuameNexError?) {
            if (error is QuameNexError.TargetDipOutOfRangeError) {
                errorLabel.setGoneWhenFlag(true)
                return
            }

            errorLabel.setGoneWhenFlag(error == null)

            errorLabel.text = error?.description
        }

        /**
         * A value of zero counts as added.
         */
        private fun bindTransferTitle(transferValue: Double) {
            val suffix =
                if ((transferValue >= 0.0)) getLocalizedString(R.string.added) else getLocalizedString(R.string.removed)

            transferTitleLabel.text = getLocalizedString(R.string.strapping_title_format, suffix)
        }

        private fun bindTitle(field: FieldModel) {
            val title =
                when (field.groupKey) {
                    is GroupKey.SourceKey -> getLocalizedString(R.string.strapping_title_format, getLocalizedString(R.string.drain_title))
                    is GroupKey.Destination -> getLocalizedString(R.string.strapping_title_format, getLocalizedString(R.string.dip_title))
                    else -> getLocalizedString(R.string.strapping_title_format, getLocalizedString(R.string.targetDip))
                }

            transferTitleLabel.text = title
        }

        /**
         * Only the magnitude is shown, rounded to two places, because the title already carries
         * the direction. A non-null unit is appended after a space.
         */
        private fun bindTransferValue(value: Double?, unit: String?) {
            if (value == null) {
                transferValueLabel.text = null
                return
            }

            transferValueLabel.text =
                (formatNumberWithRounding(value.absoluteValue, 2)) + (unit?.withLeadingSpace() ?: "")
        }
    }

    class SimpleFooterViewHolder(binding: SingleTextBinding) : FooterViewHolder(binding.root) {
        private val footnote: TextView = binding.text
        override val footnoteView: TextView
            get() = footnote
    }
    //</editor-fold>
}
