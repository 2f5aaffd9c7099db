package com.ixrozo.norvano

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Layout manager that hands smooth scrolls to smoothScrollToTarget, with an intermediate position
 * for far targets.
 */
abstract class CustomScrollerLinearLayoutManager(val mContext: Context) : LinearLayoutManager(mContext) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        // no intermediate position when the layout has no children
        val firstChild = getChildAt(0)
        val spanCount = childCount
        // A zero spanCount gives no intermediate position, avoiding division by zero.
        val snapTarget: Int? = if (firstChild != null && spanCount != 0) {
            // item (adapter) position of the first child
            val topMostPosition: Int = getPosition(firstChild)
            val difference: Int = abs(position - topMostPosition)
            // how many child counts the two positions are apart
            val arcDisparity: Int = difference / spanCount
            // far targets get an intermediate position one child count closer to the current one
            if (arcDisparity >= 2)
                // e.g. first position 10, target 50, spanCount 8: 40 / 8 = 5, so 42 is passed
                // first. Target 20: 10 / 8 = 1, so null.
                if (position > topMostPosition)
                    position - spanCount else
                    spanCount + position
            else null
        } else null

        smoothScrollToTarget(recyclerView, state, position, snapTarget)
    }

    /**
     * Performs the smooth scroll to the target position, optionally by way of an intermediate position
     *
     * @param recyclerView RecyclerView which is scrolled
     * @param state State of the RecyclerView
     * @param targetPosition item (adapter) position to scroll to
     * @param intermediatePosition item (adapter) position to pass first, null when the target is near
     */
    abstract fun smoothScrollToTarget(
        recyclerView: RecyclerView,
        state: RecyclerView.State,
        targetPosition: Int,
        intermediatePosition: Int?,
    )
}
