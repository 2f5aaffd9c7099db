/*
 * Spaces the items of a grid with spanCount items per row or column. Every dp value is converted
 * to pixels with the application's resources, and the raw number is used when resources are null.
 * In the vertical layout, startSpacing goes above the first row and spacing goes between columns,
 * between rows and below the last row. The horizontal layout swaps the axes and uses topSpacing
 * and endSpacing at the two ends of each column.
 */
package com.ixrozo.norvano.fragments

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixrozo.norvano.App

class ProductDetailsPairsDecoration(
    private var spacing: Int,
    private val spanCount: Int,
    private val startSpacing: Int = 0,
    private val endSpacing: Int = 0,
    private val topSpacing: Int = 0,
    private val orientation: Int = LinearLayout.VERTICAL
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        // This can be NO_POSITION (-1) for a view being removed. With spanCount 3, -1 / 3 is 0, so
        // such a view is treated as part of the first row.
        val position = parent.getChildAdapterPosition(view)

        // Spacing values are given in dp and converted to pixels
        val spacingPx = App.appContext.resources?.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing.toFloat(), it.displayMetrics).toInt()
        } ?: spacing

        if (orientation == LinearLayout.HORIZONTAL) {
            // Here position / spanCount picks the column and position % spanCount the slot within
            // it; with spanCount 2, position 5 is column 2, slot 1.
            if (position / spanCount == 0) {
                outRect.left = App.appContext.resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, startSpacing.toFloat(), it.displayMetrics).toInt()
                } ?: startSpacing
            }

            if (position % spanCount != 0)
                outRect.top = spacingPx

            if (position % spanCount == 0)
                outRect.top = App.appContext.resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topSpacing.toFloat(), it.displayMetrics).toInt()
                } ?: topSpacing

            if (position % spanCount == spanCount - 1)
                outRect.bottom = App.appContext.resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, endSpacing.toFloat(), it.displayMetrics).toInt()
                } ?: endSpacing

            if (position / spanCount != 0)
                outRect.left = spacingPx

        } else {
            if (position / spanCount == 0) {
                outRect.top = App.appContext.resources?.let {
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, startSpacing.toFloat(), it.displayMetrics).toInt()
                } ?: startSpacing
            }

            if (position % spanCount != 0) {
                outRect.left = spacingPx
            }

            // Tests for the last row. With 7 items and spanCount 3, (7 - 1) / 3 is 2, so only
            // position 6 gets the bottom spacing.
            if (position / spanCount == ((adapter?.itemCount ?: 0) - 1) / spanCount)
                outRect.bottom = spacingPx


            if (position / spanCount != 0) {
                outRect.top = spacingPx
            }
        }
    }
}
