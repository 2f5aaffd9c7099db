/*
 * Adds visibility and top-of-list checks to RecyclerView, plus a helper that smooth-scrolls and
 * calls back once scrolling has settled. The visibility check works only with a
 * LinearLayoutManager and returns false for any other layout manager.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ScrollingStateCheckingRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    fun isPositionVisible(
        position: Int, includePartiallyVisible: Boolean,
        includeFullyVisible: Boolean
    ): Boolean {
        val lm = layoutManager
        if (lm !is LinearLayoutManager) return false
        // With both flags false, it compares the first fully visible item with the last partly
        // visible one; an empty list yields -1 for both ends.
        val firstVisible = if (includePartiallyVisible) lm.findFirstVisibleItemPosition() else lm.findFirstCompletelyVisibleItemPosition()
        val lastVisible = if (includeFullyVisible && !includePartiallyVisible) lm.findLastCompletelyVisibleItemPosition() else lm.findLastVisibleItemPosition()
        return firstVisible <= position && position <= lastVisible
    }

    fun isAtTop(): Boolean {
        // check if we can scroll vertically up (-1 is the direction to check)
        return !canScrollVertically(-1)
    }

    fun scrollToPositionWhenIdle(
        position: Int,
        callbackDelay: Long = 50L,
        onScrollingFinished: () -> Unit = { }
    ): Job {
        // Polling runs off the main thread while the scroll and the callback are posted to Main;
        // the job lives in GlobalScope, so only cancelling the returned Job stops it early.
        return GlobalScope.launch(Dispatchers.Default) {
            launch(Dispatchers.Main) { smoothScrollToPosition(position) }
            do {
                delay(50L) // Adjust the polling interval as needed
            } while (scrollState != SCROLL_STATE_IDLE)
            // Waits callbackDelay after the first idle reading before calling back.
            delay(callbackDelay)
            launch(Dispatchers.Main) { onScrollingFinished() }
        }
    }
}
