/*
 * Binds a FieldModel into a header row and plays feedback when editing is refused. bind picks the
 * icon by canEdit and fills the name, value, last result and timestamp texts. It then edits the
 * content layout's constraints: an empty field's name is enlarged and anchored to the bottom, and
 * a filled field's name sits above the visible input. When animated is true, a ChangeBounds
 * transition moves the name and input. onEditBlocked chains three view animations and a tint fade
 * through end actions, so each step starts only when the previous one ends.
 */
package app.model2

import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.ui.binding.ItemHeaderBinding
import app.ui.setTextSizeSp
import com.ixrozo.norvano.App
import com.ixrozo.norvano.R
import com.ixrozo.norvano.animateImageTint
import com.ixrozo.norvano.getFormattedString
import com.ixrozo.norvano.localize
import com.ixrozo.norvano.setGoneWhen
import com.ixrozo.norvano.getLocalizedString

class FieldViewHolder4(
    binding: ItemHeaderBinding,
    type: FieldViewHolder5.ViewMode
) : FieldViewHolder5(binding.root, type), FieldBinder {

    private val inputView = binding.detailOne
    private val nameView = binding.headerText
    private val lastResultView = binding.detailThree
    private val timestampView = binding.detailFour
    private val container = binding.content
    private val lastResultTitleView = binding.detailTwo
    private val iconView = binding.iconImage

    /**
     * Both branches below touch the name's bottom and end anchors. The constraints are cloned from
     * the container's current state, so a recycled row would otherwise keep whichever layout it
     * was last given.
     */
    override fun bind(field: FieldModel, animated: Boolean) {
        iconView.setImageDrawable(if (field.canEdit) {
            itemView.context.getDrawable(R.drawable.baseline_arrow_forward_24)
        } else {
            itemView.context.getDrawable(R.drawable.outline_block_24)
        })

        nameView.text = field.fieldName
        // An empty field shows only its name, so the name is drawn at 20 instead of the 12 used
        // above a value.
        val fontSize = if (field.isEmpty) 20F else 12F
        nameView.setTextSizeSp(fontSize)

        inputView.text = getFormattedString(
            R.string.with_unit,
            field.stringValue,
            field.unit
        )
        lastResultTitleView.text = getLocalizedString(R.string.update_result).localize()
        // Falls back to the no_value text only when subTitle is null; an empty subTitle is still
        // formatted with the unit.
        lastResultView.text = field.subTitle?.run {
            getFormattedString(R.string.with_unit, this, field.unit)
        } ?: getFormattedString(R.string.no_value)
        timestampView.text = field.dateText

        inputView.setGoneWhen (field.isEmpty)
        val transition = TransitionSet()
                .addTransition(ChangeBounds())
                .apply {
                    addTarget(nameView)
                    addTarget(inputView)
                }

        // Must run before applyTo so the transition records the current bounds and animates to the
        // new constraints; without animated the row jumps straight to the new layout.
        if (animated) TransitionManager.beginDelayedTransition(container, transition)
        val constraintSet = ConstraintSet()
        constraintSet.clone(container)

        // An empty field centres its name next to the icon; otherwise the name sits above the input.
        if (field.isEmpty) {
            constraintSet.connect(nameView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            constraintSet.connect(
                nameView.id,
                ConstraintSet.END,
                iconView.id,
                ConstraintSet.START,
                App.instance.resources?.let {
                    // An 8dp end margin converted to pixels (for example 16 at density 2.0,
                    // truncated by toInt), or 8 when resources are null.
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8F,
                        it.displayMetrics
                    )
                }?.toInt() ?: 8)
        } else {
            constraintSet.connect(nameView.id, ConstraintSet.BOTTOM, inputView.id, ConstraintSet.TOP)
            // Drops the end-to-icon link set by the empty branch, so the name is no longer bound
            // to the icon.
            constraintSet.clear(nameView.id, ConstraintSet.END)
        }
        constraintSet.applyTo(container)
    }

    // Shakes the icon sideways in red, then fades it back to grey.
    override fun onEditBlocked() {
        // A 10dp swing converted to pixels (for example 25 at density 2.5), or 10 when resources
        // are null.
        val shift = App.instance.resources?.let {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                it.displayMetrics
            )
        }?.toInt() ?: 10

        // Jumping to +shift and animating to -shift makes the first swing cover twice the shift in
        // 100 ms.
        iconView.translationX = shift.toFloat()
        iconView.setColorFilter(
            ContextCompat.getColor(itemView.context, R.color.button_red))

        iconView.animate()
            .translationX(-shift.toFloat())
            .setDuration(100L)
            .withEndAction { animateShakeRight(shift.toFloat()) }
            .start()
    }

    /**
     * Second, smaller swing: back to half the shift on the right over 66 ms, then hands off to
     * animateShakeBack.
     */
    private fun animateShakeRight(shift: Float) {
        iconView.animate()
            .translationX(shift/2)
            .setDuration(33L * 2)
            .withEndAction { animateShakeBack() }
            .start()
    }

    /**
     * Returns the icon to its resting position in 33 ms before the tint fades.
     */
    private fun animateShakeBack() {
        iconView.animate()
            .translationX(0f)
            .setDuration(33L)
            .withEndAction { resetIcon() }
            .start()
    }

    /**
     * Last step of the chain: fades the icon tint from button_red to button_grey over 100 ms.
     */
    private fun resetIcon() {
        iconView.apply {
            animateImageTint(
                startColorId = R.color.button_red,
                endColorId = R.color.button_grey,
                duration = 100L,
            )
        }
    }
}
