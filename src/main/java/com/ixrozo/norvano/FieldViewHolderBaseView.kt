package com.ixrozo.norvano

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * The frame of a form row (FieldViewHolder3): the alert tint behind, the row's own view in
 * baseStack with the lock icon after it, and the overlay that carries the field's label on top.
 */
class FieldViewHolderBaseView(context: Context) : ConstraintLayout(context) {
    val alertView = FrameLayout(context).apply { id = View.generateViewId() }
    val baseStack = LinearLayout(context).apply {
        id = View.generateViewId()
        orientation = LinearLayout.HORIZONTAL
    }
    val lockIcon = ImageView(context).apply { id = View.generateViewId() }
    val overlayContainer = ConstraintLayout(context).apply { id = View.generateViewId() }

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        listOf(alertView, baseStack, overlayContainer).forEach { child ->
            addView(child, LayoutParams(0, if (child === baseStack) LayoutParams.WRAP_CONTENT else 0).apply {
                topToTop = LayoutParams.PARENT_ID
                bottomToBottom = LayoutParams.PARENT_ID
                startToStart = LayoutParams.PARENT_ID
                endToEnd = LayoutParams.PARENT_ID
            })
        }
        baseStack.addView(lockIcon, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /** The row's own view, which FieldViewHolder3 puts first in baseStack. */
    fun contentView(): View = baseStack.getChildAt(0)
}
