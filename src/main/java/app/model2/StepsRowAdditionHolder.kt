/*
 * Binds a FieldModel to a row made of a left location title and a right amount area whose text
 * summarizes the selected values. The number of selected values decides the layout. With zero or
 * one selection the row is treated as addition only: the amount area gets weight 0.6, both areas
 * become clickable and the title is fully opaque. With more selections the amount area gets weight
 * 1, both areas stop being clickable and the title is drawn at 0.8 alpha.
 */
package app.model2

import android.widget.LinearLayout
import app.ui.binding.ItemRowBinding
import com.ixrozo.norvano.App
import com.ixrozo.norvano.ColorUtils
import com.ixrozo.norvano.R
import com.ixrozo.norvano.getString
import com.ixrozo.norvano.setGoneWhenFlag
import com.ixrozo.norvano.singleOrNull
import com.ixrozo.norvano.withTrailingSpace

class StepsRowAdditionHolder(
    private val binding: ItemRowBinding
) : FieldViewHolder5(binding.root) {

    val amountWrapper = binding.rightSubMenuContainer2
    val locationWrapper = binding.leftSubMenuContainer1
    private val rootWrapper = binding.rowLayout

    override fun bind(field: FieldModel, animate: Boolean) {
        // Counts zero selections as addition only too, not just one.
        val isAdditionOnly = field.selectedValues.size <= 1
        binding.leftItemIcon.setGoneWhenFlag(isAdditionOnly)
        binding.rightIcon1Item.setGoneWhenFlag(isAdditionOnly.not())
        binding.rightIcon2Item.setGoneWhenFlag(isAdditionOnly)
        val weightMod = if (isAdditionOnly) 0.6f else 1f
        amountWrapper.layoutParams = LinearLayout.LayoutParams(
            amountWrapper.layoutParams.width,
            amountWrapper.layoutParams.height,
            weightMod
        )
        amountWrapper.isClickable = isAdditionOnly
        locationWrapper.isClickable = isAdditionOnly
        val singularSelection = field.selectedValues.singleOrNull()
        // True when nothing is selected or the sole selection has an empty name, and it chooses
        // between the two text styles applied below.
        val allSelectionsUnbooked = field.selectedValues.isNotEmpty().not() || singularSelection?.name?.isEmpty() == true
        val amountLabel = getString(R.string.amount)
        val groupKey = field.groupKey as? GroupKey.RouteKey
        val groupPrefix = groupKey?.suffix ?: getString(R.string.location)
        val groupHint = groupPrefix.withTrailingSpace()
        // Example: a sole selection with id -1 shows its name unchanged. A sole selection with id
        // 7 named "Tank A" and no route key shows the location label, a space and "Tank A". Two
        // selections show the prefix followed by the "multiple" string. No selection shows "".
        val placeholder = singularSelection?.let {
            if (it.id == -1)
                it.name
            else
                "${groupHint}${it.name}"
        }
            ?: if (field.selectedValues.size <= 1) "" else "${groupHint}${getString(R.string.multiple)}"

        binding.rightIcon2TextItem.text = placeholder
        binding.rightIcon2TextItem.hint = amountLabel
        binding.rightIcon2TextItem.setTextStyle(if (allSelectionsUnbooked) 21 else 19, 11)

        val locationHint = field.placeholder ?: getString(R.string.select_location)
        val locationAlpha = if (isAdditionOnly) 1f else 0.8f
        binding.leftItemTitle.text = field.formattedValue
        binding.leftItemTitle.setTextColor(ColorUtils.resolveColorWithAlpha(App.context(), R.color.focusedLowerSaturationBlue1, locationAlpha))
        binding.leftItemTitle.hint = locationHint
    }


}
