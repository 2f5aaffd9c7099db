/*
 * Item decoration for grids that adds spacing only left of non-first columns and above rows after
 * the first, never right or bottom.
 */
package com.ixrozo.norvano

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Views not laid out by a GridLayoutManager get no offsets.
        val layoutParams = (view.layoutParams as? GridLayoutManager.LayoutParams) ?: kotlin.run {
            outRect.set(0, 0, 0, 0)
            return
        }
        val position = layoutParams.viewAdapterPosition
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0)
            return
        }
        val totalCount = layoutParams.spanSize
        val column = layoutParams.spanIndex
        // True only in the first row when every earlier item spans one column. For example,
        // position 4 at span index 1 gets both left and top spacing.
        val topPosition = position == column
        outRect.left = if (column == 0) 0 else spacing
        outRect.top = if (topPosition) 0 else spacing
        outRect.right = 0
        outRect.bottom = 0

    }
}
