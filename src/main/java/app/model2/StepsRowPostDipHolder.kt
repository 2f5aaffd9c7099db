/*
 * Binds a dip-measurement row with two panels side by side: the left shows the dip reading and the
 * right a volume or transfer amount. dipFieldType decides which side holds the field's own entered
 * value and which shows a figure from calculatedDipResults, and applyBackgrounds marks the
 * calculated side with the selected background. bind fills both labels and their colours, and
 * setTitles picks captions from the measure stage and the group key.
 */
package app.model2

import android.graphics.drawable.StateListDrawable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.StateSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ui.binding.DetailPanelBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.AutoSizeTextView
import com.ixrozo.norvano.R
import com.ixrozo.norvano.appendIfNotEmpty
import com.ixrozo.norvano.appendSpannedText
import com.ixrozo.norvano.getResourceString
import com.ixrozo.norvano.withLeadingSpace

class StepsRowPostDipHolder(
    binding: DetailPanelBinding,
) : FieldViewHolder5(binding.root) {

    /**
     * The binding's generic headline, value, caption and unit views are reused as the dip and
     * transfer labels and their titles.
     */
    private val dipLabel: AutoSizeTextView = binding.headlineText
    private val transferLabel: AutoSizeTextView = binding.valueText
    private val dipTitle: TextView = binding.captionText
    private val transferTitle: TextView = binding.unitText

    val leftStack: LinearLayout = binding.leftColumn
    val rightStack: LinearLayout = binding.rightColumn

    init {
        // Two lines leave room for the reading plus the bracketed volume line that bind adds under
        // it.
        dipLabel.maxLines = 2
    }

    private fun applyBackgrounds(sideType: SideType?) {

// Build the selector (it is not attached to any view)
        val selector = StateListDrawable().apply {
            setEnterFadeDuration(400)
            setExitFadeDuration(400)

            // Pressed / focused state
            addState(
                intArrayOf(android.R.attr.state_focused),
                ContextCompat.getDrawable(App.appContext, R.color.grey_background)
            )
            addState(
                intArrayOf(android.R.attr.state_pressed),
                ContextCompat.getDrawable(App.appContext, R.color.grey_background)
            )

            // Default state
            addState(
                StateSet.NOTHING,
                ContextCompat.getDrawable(App.appContext, R.color.transparent_background)
            )
        }

        when (sideType) {
            // On the volume side the right panel, which holds the entered value, gets the plain
            // panel and a flat title, while the left panel with the calculated dip gets the
            // selected background and a grey title; DipSide mirrors this.
            SideType.VolumeSide -> {
                // mutate gives this view its own drawable, so state changes on it do not spread to
                // other views using the same resource.
                rightStack.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.panel_background)
                        ?.mutate()
                transferTitle.background =
                    ContextCompat.getDrawable(App.appContext, R.color.flat_rectangle)

                leftStack.background =
                    ContextCompat.getDrawable(App.appContext, R.drawable.panel_background_selected)
                        ?.mutate()

                dipTitle.background =
                    ContextCompat.getDrawable(App.appContext, R.color.panel_background_grey_fill)

            }

            SideType.DipSide -> {
                leftStack.background =
                    ContextCompat.getDrawable(itemView.context, R.drawable.panel_background)
                        ?.mutate()
                dipTitle.background =
                    ContextCompat.getDrawable(App.appContext, R.color.flat_rectangle)

                rightStack.background =
                    ContextCompat.getDrawable(App.appContext, R.drawable.panel_background_selected)
                        ?.mutate()
                transferTitle.background =
                    ContextCompat.getDrawable(App.appContext, R.color.panel_background_grey_fill)

            }

            else -> {
                // With no side type neither panel is selected: both get the plain panel and grey
                // titles.
                leftStack.background =
                    ContextCompat.getDrawable(App.appContext, R.drawable.panel_background)
                        ?.mutate()
                dipTitle.background =
                    ContextCompat.getDrawable(App.appContext, R.color.panel_background_grey_fill)
                rightStack.background =
                    ContextCompat.getDrawable(App.appContext, R.drawable.panel_background)
                        ?.mutate()
                transferTitle.background =
                    ContextCompat.getDrawable(App.appContext, R.color.panel_background_grey_fill)

            }
        }
    }

    private fun setTitles(stage: MeasureStage?, groupKey: GroupKey?) {
        // Any stage other than Post or Measure returns without touching the titles, so a recycled
        // row keeps the captions from its previous bind.
        when (stage) {
            MeasureStage.Post -> {
                dipTitle.text = getResourceString(R.string.post_dip_volume)
                // For Post, source groups are labelled as transfer out and destination groups as
                // transfer in; any other key gets the neutral transfer caption.
                when (groupKey) {
                    is GroupKey.SourceKey -> transferTitle.text =
                        getResourceString(R.string.transfer_out_gallons)

                    is GroupKey.Destination -> transferTitle.text =
                        getResourceString(R.string.transfer_in_gallons)

                    else -> transferTitle.text = getResourceString(R.string.transfer_gallons)

                }
            }

            MeasureStage.Measure -> {
                dipTitle.text = getResourceString(R.string.measure_gallons)
                transferTitle.text = getResourceString(R.string.volume_gallons)
            }

            else -> return
        }
    }

    override fun bind(field: FieldModel, animate: Boolean) {
        val dipResults = field.calculatedDipResults
        val sideType = field.dipFieldType

        val leftValue: CharSequence?
        val rightValue: String?
        if (sideType == SideType.VolumeSide) {
            rightValue = field.stringValue
            leftValue = dipResults?.post?.dip

        } else {
            leftValue = field.stringValue
            rightValue = if (field.dipStage == MeasureStage.Measure)
                dipResults?.post?.volume else dipResults?.transferAmount

        }

        applyBackgrounds(sideType)

        val leftEmpty = leftValue.isNullOrEmpty()

        // --- DIP BAR ---------------------------------------------------------
        val dipPlaceholder = field.placeholder ?: getResourceString(R.string.com_dip_label)

        // The post volume with the result unit appended, or empty when there is no post volume.
        val unitVolume: CharSequence = dipResults?.post?.volume
            ?.appendIfNotEmpty(dipResults?.unit?.withLeadingSpace()) ?: ""

        val dipText = SpannableStringBuilder()
            .append(leftValue ?: "")
            .apply {
                // The bracketed volume goes on a second, smaller grey line, and only when both
                // values exist and the stage is not Measure, where the right panel already shows
                // that volume.
                if (unitVolume.isNotEmpty() && !leftEmpty && field.dipStage != MeasureStage.Measure)
                    appendSpannedText(
                        "\n ($unitVolume)",
                        ForegroundColorSpan(ContextCompat.getColor(App.appContext, R.color.vint_secondary_text)),
                        RelativeSizeSpan(0.7f)
                    )
            }

        // The left label is black only on VolumeSide; every other side type draws it silver.
        val dipColor = when (sideType) {
            SideType.VolumeSide -> R.color.vint_black
            else -> R.color.vint_silver
        }

        with(dipLabel) {
            hint = dipPlaceholder
            text = dipText
            setTextColor(ContextCompat.getColor(App.appContext, dipColor))
        }

        // --- TRANSFER BAR -----------------------------------------------------
        val manualColor = when {
            // Order matters: any value containing a minus sign is sky blue whatever the side.
            // Otherwise, for example, 40 is black on DipSide, where it is calculated, and silver
            // on VolumeSide or with no side type.
            rightValue?.contains("-") == true -> R.color.vint_sky_blue
            sideType != SideType.DipSide -> R.color.vint_silver
            else -> R.color.vint_black
        }

        transferLabel.hint = getResourceString(R.string.volume_placeholder)
        // A null right value clears the text so the volume placeholder hint shows.
        transferLabel.text = rightValue?.let {
            it.appendIfNotEmpty(dipResults?.unit?.withLeadingSpace())
        }
        transferLabel.setTextColor(ContextCompat.getColor(App.appContext, manualColor))

        // --- TITLES ------------------------------------------------------------
        setTitles(field.dipStage, field.groupKey)
    }
}
