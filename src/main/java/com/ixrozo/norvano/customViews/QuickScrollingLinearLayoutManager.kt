/*
 * Replaces LinearLayoutManager's smooth scroll with a scroller that centres the target item and
 * picks its speed from how many items remain. smoothScrollToPosition measures one laid-out item's
 * height, counts the items between the first visible one and the target, and hands both to
 * SpeedScroller, whose timing callback reduces that count as the scroll advances.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.graphics.PointF
import android.util.TypedValue
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App
import kotlin.math.abs

class QuickScrollingLinearLayoutManager protected constructor() : LinearLayoutManager(null) {

    companion object {}

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // determine the number of items
        val itemCount = recyclerView.adapter?.itemCount ?: 0
        if (itemCount == 0) {
            return
        }
        val firstPosition = findFirstVisibleItemPosition()
        // determine the height of individual items.
        // We assume that all items have the same height
        val measuredPosition = if (firstPosition == 0 && itemCount > 1) firstPosition + 1 else firstPosition
        val firstView = recyclerView.findViewHolderForLayoutPosition(measuredPosition)
        // If that holder is not laid out, no scroll starts.
        if (firstView != null) {
            firstView.itemView?.apply {
                val viewHeight = height

                // Counts items, not pixels: first visible 3 and target 10 give 7.
                val distanceInPixels = abs(firstPosition - position)
                val linearSmoothScroller = SpeedScroller(
                    distanceInPixels,
                    viewHeight,
                    this@QuickScrollingLinearLayoutManager,
                    recyclerView.context
                )

                linearSmoothScroller.setTargetPosition(position)
                startSmoothScroll(linearSmoothScroller)
            }
        }
    }

    private class SpeedScroller(
        private var pendingDistance: Int,
        private val viewHeight: Int,
        private val manager: QuickScrollingLinearLayoutManager,
        context: Context
    ) : LinearSmoothScroller(context) {

        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return manager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // Ignores snapPreference and centres the view in the box: view 100..200 and box
            // 0..1000 give 500 - 150 = 350.
            val viewMid = viewStart + (viewEnd - viewStart) / 2
            val boxMid = boxStart + (boxEnd - boxStart) / 2
            return boxMid - viewMid
        }

        override fun calculateTimeForScrolling(dx: Int): Int {
            // Caps dx by the remaining item count: under 100 items 9000, 100 to 500 items 3000,
            // otherwise 1000.
            val maxTimePerView = when {
                pendingDistance < 100 -> 9000
                pendingDistance in 100..500 -> 3000
                else -> 1000
            }

            // Deducts the items this step covers, e.g. dx 600 with viewHeight 200 removes 3.
            pendingDistance -= dx / viewHeight
            val totalMs = super.calculateTimeForScrolling(dx.coerceAtMost(maxTimePerView)).toFloat()
            // Divides the time by how many 60dp units fit in one item, so a 360 px item at 180 px
            // per 60dp halves it; when resources are absent, 60 pixels is used as the unit.
            val msPerView= totalMs / (viewHeight.toFloat() / (App.compositionRoot.resources?.let {
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    60f,
                    it.displayMetrics).toInt()} ?: 60))
            return msPerView.toInt()
        }
    }
}
