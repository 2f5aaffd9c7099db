// Stand-in for ChipsLayoutManager (com.beloo.widget:ChipsLayoutManager, not served here): a
// RecyclerView layout manager that lays items out in rows from the start edge, starting a new row
// when the next item does not fit or the row breaker says so, each item placed in its row by its
// vertical gravity. It lays out horizontal rows only; rows are packed from the start whatever the
// row strategy. All items are laid out at once (chip lists are short), and scroll vertically
// unless scrolling is turned off.
package com.beloo.widget.chipslayoutmanager

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class ChipsLayoutManager private constructor() : RecyclerView.LayoutManager() {
    private var childGravity = Gravity.CENTER_VERTICAL
    private var gravityResolver: IChildGravityResolver? = null
    private var rowBreaker: IRowBreaker? = null
    private var scrollingEnabled = true
    private var scrollOffset = 0
    private var contentHeight = 0

    inner class Builder internal constructor() {
        fun setChildGravity(gravity: Int): Builder = apply { childGravity = gravity }

        fun setGravityResolver(resolver: IChildGravityResolver): Builder = apply { gravityResolver = resolver }

        fun setOrientation(orientation: Int): Builder = apply {
            require(orientation == HORIZONTAL) { "Only horizontal rows are laid out" }
        }

        fun setRowBreaker(breaker: IRowBreaker): Builder = apply { rowBreaker = breaker }

        /** Rows are packed from the start edge whatever the strategy. */
        fun setRowStrategy(strategy: Int): Builder = this

        fun setScrollingEnabled(enabled: Boolean): Builder = apply { scrollingEnabled = enabled }

        fun build(): ChipsLayoutManager = this@ChipsLayoutManager
    }

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun isAutoMeasureEnabled() = true

    override fun canScrollVertically() = scrollingEnabled

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val start = paddingLeft
        val end = if (width > 0) width - paddingRight else Int.MAX_VALUE
        var top = paddingTop - scrollOffset
        val row = ArrayList<Pair<Int, View>>()

        fun placeRow() {
            val rowHeight = row.maxOfOrNull { (_, view) -> heightOf(view) } ?: 0
            var left = start
            for ((position, view) in row) {
                val lp = view.layoutParams as RecyclerView.LayoutParams
                val gravity = gravityResolver?.getItemGravity(position) ?: childGravity
                val offset = when (gravity and Gravity.VERTICAL_GRAVITY_MASK) {
                    Gravity.CENTER_VERTICAL -> (rowHeight - heightOf(view)) / 2
                    Gravity.BOTTOM -> rowHeight - heightOf(view)
                    else -> 0
                }
                val x = left + lp.leftMargin
                val y = top + offset + lp.topMargin
                layoutDecorated(view, x, y, x + getDecoratedMeasuredWidth(view), y + getDecoratedMeasuredHeight(view))
                left += widthOf(view)
            }
            top += rowHeight
            row.clear()
        }

        for (position in 0 until state.itemCount) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val rowWidth = row.sumOf { (_, v) -> widthOf(v) }
            if (row.isNotEmpty() && start + rowWidth + widthOf(view) > end) placeRow()
            row += position to view
            if (rowBreaker?.isItemBreakRow(position) == true) placeRow()
        }
        placeRow()
        contentHeight = top + scrollOffset + paddingBottom
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val delta = dy.coerceIn(-scrollOffset, maxOf(0, contentHeight - height - scrollOffset))
        offsetChildrenVertical(-delta)
        scrollOffset += delta
        return delta
    }

    private fun widthOf(view: View): Int {
        val lp = view.layoutParams as RecyclerView.LayoutParams
        return getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin
    }

    private fun heightOf(view: View): Int {
        val lp = view.layoutParams as RecyclerView.LayoutParams
        return getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin
    }

    companion object {
        const val HORIZONTAL = 1

        @JvmStatic
        fun newBuilder(context: Context?): Builder = ChipsLayoutManager().Builder()
    }
}
