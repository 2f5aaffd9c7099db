/*
 * Binds a FieldModel to a grouped item row for lot amounts. It sets the title, trailing icon,
 * mandatory marker and highlight tint, then rebuilds one LotAmountView per lot with a positive
 * selected amount. The highlight is driven by the model's first attention level, with an extra
 * flash for errors on an already visible highlight.
 */
package app.model2

import app.forms.LotAmountView
import app.ui.binding.GroupedItemBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ResourceUtils
import com.ixrozo.norvano.getTintedDrawable
import com.ixrozo.norvano.formatNumberWithRounding
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.setInvisibleWhen
import com.ixrozo.norvano.animateBackgroundColor
import com.ixrozo.norvano.getLocalizedString

class LotAmountViewHolder(binding: GroupedItemBinding, viewMode: FieldViewHolder5.ViewMode) : FieldViewHolder5(binding.root, viewMode) {

    private val title = binding.primaryText
    private val highlightContainer = binding.frame
    private val amountGroup = binding.group
    private val amountContainer = binding.row
    private val mandatoryText = binding.secondaryText

    /**
     * When an Error is shown on an already visible highlight with animation, the row first jumps
     * to an 18% tint and then fades to 10% over 250 ms, so it flashes. Otherwise the highlight
     * becomes visible, animates to 10% (instantly when animate is false), and the block given to
     * animateBackgroundColor hides it again when the flag is None.
     */
    private fun updateHighlight(
            fieldFlag: DialogHelper.FieldFlag,
            animate: Boolean
    ) {
        if (fieldFlag == DialogHelper.FieldFlag.Error && highlightContainer.alpha == 1f && animate) {
            highlightContainer.setBackgroundColor(
                    ColorUtils.resolveColorWithAlpha(App.appContext, fieldFlag.colorRes(), 0.18f)
            )
            highlightContainer.animateBackgroundColor(
                    ColorUtils.resolveColorWithAlpha(App.appContext, fieldFlag.colorRes(), 0.1f),
                    250
            )
        } else {
            highlightContainer.alpha = 1f
            highlightContainer.animateBackgroundColor(
                    ColorUtils.resolveColorWithAlpha(App.appContext, fieldFlag.colorRes(), 0.1f),
                    if (animate) 250 else 0
            ) {
                highlightContainer.alpha = if (fieldFlag == DialogHelper.FieldFlag.None) 0f else 1f
            }
        }
    }

    /**
     * The container is emptied on every bind because a recycled holder would otherwise keep the
     * rows of its previous item.
     */
    override fun bind(item: FieldModel, animate: Boolean) {

        val context = itemView.context ?: return

        title.text = if (item.isEmpty) ResourceUtils.getString(R.string.attachLotAndAmount) else ResourceUtils.getString(R.string.lotsellableamountscript)
        amountGroup.setGoneWhen(item.isEmpty)

        // Clear all views in container
        amountContainer.removeAllViews()

        // Set mandatory flag
        mandatoryText.setInvisibleWhen(!item.isMandatory)

        updateHighlight(item.firstAttentionLevel, animate)

        val iconResource = (if (item.isEmpty) R.drawable.vt_plus_circle else R.drawable.vt_invoice).getTintedDrawable(
                R.color.buttonSecondary
        )
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, iconResource, null)

        // Lots with a zero selected amount are skipped, so an item can show its group with no
        // rows.
        for (lotAmount in item.lotAmountDetails.lotAmountList.filter { it.selectedAmount > 0.0 }) {

            val name = lotAmount.lot.name
            val selectedAmount = formatNumberWithRounding(lotAmount.selectedAmount, item.precision)
            val totalAmount =  formatNumberWithRounding(lotAmount.totalAmount, item.precision)

            // Compares the formatted text rather than the raw doubles. The single-value form is
            // chosen whenever both amounts format identically at item.precision; otherwise the
            // "selected of total" form is used.
            val cost =
                    if (selectedAmount == totalAmount) {
                        ResourceUtils.getString(R.string.lot_amount_value_single, totalAmount, item.unit)
                    } else {
                        ResourceUtils.getString(R.string.lot_amount_value_plural, selectedAmount, totalAmount, item.unit)
                    }

            LotAmountView(context).apply {
                this.setLotAmount(name, cost)
            }.also { amountContainer.addView(it) }
        }
    }
}
