/*
 * Base CoordinatorLayout for screens that host a bottom sheet. Subclasses supply the sheet
 * behavior and an inner container view, and this class turns them into shown and collapsed
 * queries, hide and collapse commands, and a height reading.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

abstract class BottomSheetLayout(context: Context, attrs: AttributeSet) : CoordinatorLayout(context, attrs) {

    // Access to an inner view in this bottom sheet whose height will represent the bottom sheet's height
    abstract protected fun getBottomSheetViewContainer(): View
    abstract val bottomSheetBehavior: BottomSheetBehavior<out View>

    /**
     * Any state other than hidden counts as shown, including collapsed, dragging and settling.
     */
    fun isSheetShown() = bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN

    fun isCollapsed() = bottomSheetBehavior.state == BottomSheetBehavior.STATE_COLLAPSED

    fun hide() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun collapse() {
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    val bottomSheetHeight: Int
        get() = getBottomSheetViewContainer().height

}
