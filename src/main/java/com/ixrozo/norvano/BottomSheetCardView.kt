/*
 * Base for bottom sheets whose content is a RecyclerView inflated from RecyclerListBinding2 into
 * this view. It gives BottomSheetLayout a behavior and container built from the binding's
 * contentLayout, and it hides the sheet except in the layout editor.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.binding.RecyclerListBinding2

abstract class BottomSheetCardView( context: Context, attributeSet: AttributeSet ) : BottomSheetLayout(context, attributeSet) {
    private val bindingLazy = lazy { RecyclerListBinding2.inflate(LayoutInflater.from(context), this) }
    protected val binding get() = bindingLazy.value
    /**
     * Reading binding here forces inflation during construction, so the views exist before
     * bottomSheetBehavior is built.
     */
    val recyclerView: RecyclerView = binding.listItems
    private val sheetContainer: View = binding.contentLayout

    final override val bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout> =
        BottomSheetBehavior.from( binding.contentLayout )

    init {
        if (!isInEditMode) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    final override fun getBottomSheetViewContainer(): View = sheetContainer
}
