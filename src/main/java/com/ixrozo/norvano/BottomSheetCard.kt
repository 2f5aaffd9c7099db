package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.ui.binding.ItemCardBinding

/**
 * Subclasses get a hidden bottom sheet whose scrolling container comes from the inflated card
 * layout.
 */
abstract class BottomSheetCard(context: Context, attrs: AttributeSet): BottomSheetLayout(context, attrs) {

    private val binding: ItemCardBinding by lazy { ItemCardBinding.inflate(LayoutInflater.from(this.context), this) }

    /**
     * Main content with the primary/'teaser' components to display
     */
    val mainContent: ConstraintLayout  = binding.contentLayout

    /**
     * The core view container that can be expanded to show a 'subcontent: ' sheet area
     */
    override fun getBottomSheetViewContainer(): View = binding.scrollView

    /**
     * BottomSheetBehavior.from() throws unless the scroller's layout params carry a
     * BottomSheetBehavior.
     */
    final override val bottomSheetBehavior: BottomSheetBehavior<NestedScrollView> = BottomSheetBehavior.from(binding.scrollView)

    init {

        // The sheet starts hidden at runtime. The editor preview skips this, so the sheet stays
        // visible there.
        if (!isInEditMode)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
