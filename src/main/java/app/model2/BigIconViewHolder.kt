/*
 * Shows a field's formatted value, with the field name as hint, next to an icon that can slide
 * sideways. At first layout, the label and icon are both shifted left by the icon's width.
 * slideIcons later moves them to zero or back to that offset, with or without animation.
 * setLayeredIcon stacks the three given drawables into one image.
 */
package app.model2

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat
import app.ui.binding.ImageTextItemBinding
import app.ui.setTextViewColorRes
import com.ixrozo.norvano.R
import com.ixrozo.norvano.onPreDrawOnce

class BigIconViewHolder(binding: ImageTextItemBinding) : FieldViewHolder3(binding.root, FieldViewHolder5.ViewMode.FullSize) {
    private val label = binding.textView
    private val icon = binding.imageView

    override val isCollapsible = true

    override fun bind(field: FieldModel, animate: Boolean) {
        super.bind(field, animate)
        label.text = field.formattedValue
        label.hint = field.fieldName
        val textId = field.stringValueColor ?: R.color.text
        label.setTextViewColorRes(textId)
    }

    init {
        val ctx = binding.root.context
        baseView.background = ContextCompat.getDrawable(ctx, R.drawable.left_narrow)
        // The offset is based on icon.width, which is zero until layout, so it is applied in the
        // pre-draw callback and without animation.
        icon.onPreDrawOnce {
            slideIcons(initiallyHidden = false, animate = false)
            false
        }
    }

    fun slideIcons(initiallyHidden: Boolean, animate: Boolean) {
        // Example: with a 48px icon, x is -48 when initiallyHidden is false and 0 when it is true.
        // Both views get the same offset, so they move together.
        val x = if (initiallyHidden) 0f else -icon.width.toFloat()
        if (animate) {
            label.animate()
                .translationX(x)
                .setDuration(400L)
                .start()
            icon.animate()
                .translationX(x)
                .setDuration(400L)
                .start()
        } else {
            label.translationX = x
            icon.translationX = x
        }
    }

    fun setLayeredIcon(icon1: Drawable?, icon2: Drawable?, icon3: Drawable?) {
        val listDr = listOf(icon1, icon2, icon3)
        val layered = LayerDrawable(listDr.toTypedArray())
        icon.setImageDrawable(layered)
    }
}
