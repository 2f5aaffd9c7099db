package com.ixrozo.norvano

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A [LinearSmoothScroller] that can jump straight to a pending position
 * instead of updating its interim target.
 */
abstract class PendingScrollLayoutManager(context: Context) : LinearSmoothScroller(context) {
    
    private var pendingPosition: Int? = null

    override fun updateActionForInterimTarget(action: RecyclerView.SmoothScroller.Action?) {
        val pending = pendingPosition
        // A pending position is used once. The next interim update jumps there and clears it, so
        // later updates go back to normal smooth scrolling.
        if (pending != null) {
            action?.jumpTo(pending)
            pendingPosition = null
        } else {
            super.updateActionForInterimTarget(action)
        }
    }

    /**
     * Sets the position to jump to on the next interim target update.
     */
    fun setPendingPosition(position: Int?) {
        pendingPosition = position
    }
}
