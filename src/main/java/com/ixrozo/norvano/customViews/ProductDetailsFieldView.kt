/*
 * Binds one ProductFieldPair into a square grid cell sized from the hosting activity's screen
 * width, filling title, value and detail text into a binding passed in by the caller. Editable
 * fields and fields with an action become clickable and show an icon, and other fields hide it.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixrozo.norvano.R
import com.ixrozo.norvano.SpotlightActivity
import com.ixrozo.norvano.setGoneWhen
import app.ui.binding.ProductDetailsFieldBinding
import app.ui.loadDrawable
import app.model2.ProductFieldPair

class ProductDetailsFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    fun bindField(binding: ProductDetailsFieldBinding, fieldPair: ProductFieldPair) {
        // Requires a SpotlightActivity context or the cast throws. The cell is square: a screenWidth of
        // 1080 gives 534 on each side.
        val size = ((context as SpotlightActivity).screenWidth / 2) - 6
        layoutParams = ConstraintLayout.LayoutParams(size, size)
        val hasAction = fieldPair.hasActionType()
        val isEditable = fieldPair.isEditable
        isClickable = isEditable || hasAction

        binding.titleText.text = fieldPair.field
        binding.valueText.text = fieldPair.value
        binding.image.setGoneWhen(!isEditable && !hasAction)
        binding.detailText.text = fieldPair.subText

        // Edit wins over action when a field is both; with neither, the image is left unchanged,
        // but it was already hidden above.
        val drawable = when {
            isEditable -> loadDrawable(R.drawable.ic_edit)
            hasAction -> loadDrawable(R.drawable.ic_action)
            else -> null
        }

        drawable?.let {
            binding.image.setImageDrawable(it)
        }
    }
}
