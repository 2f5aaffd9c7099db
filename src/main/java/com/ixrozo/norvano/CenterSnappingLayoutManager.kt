/*
 * A linear layout manager whose smooth scrolls stop with the target item centred rather than
 * aligned to an edge. Each call builds a new CenterSmoothScroller carrying the target and an
 * optional pending position.
 */
package com.ixrozo.norvano

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.RecyclerView

class CenterSnappingLayoutManager(context: Context)
    : CustomScrollerLinearLayoutManager(context) {

    override fun smoothScrollToTarget(recyclerView: RecyclerView, state: RecyclerView.State, targetPos: Int, pendingPosition: Int?) {
        val smoothScroller = CenterSmoothScroller(recyclerView.context, this)
        smoothScroller.setTargetPosition(targetPos)
        smoothScroller.setPendingPosition(pendingPosition)
        startSmoothScroll(smoothScroller)
    }

    private class CenterSmoothScroller(
            context: Context,
            private val owner: CenterSnappingLayoutManager
    ) : PendingScrollLayoutManager(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? =
                owner.computeScrollVectorForPosition(targetPosition)

        /**
         * Ignores snapPreference and aligns centres, using integer division. For example, a view
         * at 100..200 has centre 150, and a box at 0..400 has centre 200, so the result is 50.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            val viewCenter = viewStart + (viewEnd - viewStart) / 2
            val boxCenter = boxStart + (boxEnd - boxStart) / 2

            return boxCenter - viewCenter
        }

        /**
         * Doubling the time per pixel halves the scroll speed.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                super.calculateSpeedPerPixel(displayMetrics) * 2
    }

}
