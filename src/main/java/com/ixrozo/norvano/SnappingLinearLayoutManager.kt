/*
 * Linear layout manager whose smooth scrolls finish with the target aligned by a configurable snap
 * preference, which defaults to the start of the list.
 */
package com.ixrozo.norvano

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SnappingLinearLayoutManager(context: Context, val snapPreference: Int = LinearSmoothScroller.SNAP_TO_START) :
    CustomScrollerLinearLayoutManager(context) {
    override fun smoothScrollToTarget(
        rv: RecyclerView,
        state: RecyclerView.State,
        position: Int,
        offset: Int?,
    ) {
        val pendingScroller = object : PendingScrollLayoutManager(mContext) {
            override fun getVerticalSnapPreference(): Int = snapPreference
            // Delegates direction to this manager, so the scroller knows which way to move toward
            // a target that is not yet laid out.
            override fun computeScrollVectorForPosition(d: Int): PointF? {
                return this@SnappingLinearLayoutManager.computeScrollVectorForPosition(d)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // The base value is time per pixel, so doubling it makes the scroll take twice as
                // long.
                return super.calculateSpeedPerPixel(displayMetrics) * 2
            }
        }.apply {
            targetPosition = position
            setPendingPosition(offset)
        }
        startSmoothScroll(pendingScroller)
    }
}
