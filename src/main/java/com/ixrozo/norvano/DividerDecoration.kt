/*
 * Draws a divider drawable under each visible RecyclerView child, between the parent's paddings
 * less an inset on each side. Thickness, tint, inset and filter can be changed at any time and are
 * read on the next draw.
 */
package com.ixrozo.norvano

import android.content.Context
import android.graphics.Canvas
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

class DividerDecoration(context: Context, color: Int? = null, private var dividerHeight: Int? = null,
    private val includeFirst: Boolean = false,
    private val includeLast: Boolean = true
): RecyclerView.ItemDecoration() {

    /**
     * mutate keeps the tint on this drawable from reaching other users of the same resource.
     */
    private val divider   = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.divider)!!.mutate())
    private var inset     = 0
    /**
     * Held weakly, so once the filter is collected every child gets a divider again.
     */
    private var filterRef: WeakReference<ViewFilter>? = null

    /** Sets the divider thickness in pixels. */
    fun setHeight(height: Int) {
        dividerHeight = height
    }

    init {
        if (color != null)
            DrawableCompat.setTint(divider, ContextCompat.getColor(context, color))
    }

    

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {

        // Divider thickness: the given value, else 1dp
        val dividerThickness = dividerHeight ?: (App.appContext.resources?.let {
            // Example: at density 2, 1dp gives 2px; with no resources available 1px is used.
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, it.displayMetrics).toInt()
        } ?: 1)
        val left  = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        val childCount = parent.childCount
        for (i in 0 until childCount) {

            val child = parent.getChildAt(i)

            // Only an explicit false skips a child; a missing or collected filter draws it.
            if ( filterRef?.get()?.accepts(child) == false )
                continue

            val l = left  + inset
            val r = right - inset

            // i counts visible children, not adapter positions, so this is the last child on
            // screen.
            if (i != childCount - 1 || includeLast) {

                val params = child.layoutParams as RecyclerView.LayoutParams
                val top    = child.bottom + params.bottomMargin
                val bottom = top + dividerThickness

                divider.setBounds(l, top, r, bottom)
                divider.draw(c)

                // Nested inside the check above, so with includeLast off and a single visible
                // child no top divider is drawn either.
                if (i == 0 && includeFirst) {
                    val topf = child.top - params.topMargin
                    divider.setBounds(l, topf, r, topf + dividerThickness)
                    divider.draw(c)
                }
            }
        }
    }

    

    fun setTint(color: Int) {
        DrawableCompat.setTint(divider, color)
    }

    fun setInset(inset: Int) {
        this.inset = inset
    }

    fun setFilterRef(filterRef: WeakReference<ViewFilter>?) {
        this.filterRef = filterRef
    }

    

    interface ViewFilter {
        fun accepts(item: View): Boolean
    }
}
