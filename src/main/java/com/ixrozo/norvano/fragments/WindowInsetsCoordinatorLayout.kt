/*
 * Coordinator layout that forwards window insets to each child itself and requests that insets be
 * applied again whenever a child is added, so children added later still receive them.
 */
package com.ixrozo.norvano.fragments

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets

import androidx.coordinatorlayout.widget.CoordinatorLayout

class WindowInsetsCoordinatorLayout(context: Context, attrs: AttributeSet)
    : CoordinatorLayout(context, attrs){

    private val onHierarchyChangeListener = object: OnHierarchyChangeListener{
            override fun onChildViewAdded(parent: View, child: View) {
                requestApplyInsets()
            }

            override fun onChildViewRemoved(parent: View, child: View) {}
    }

    init{
        setOnHierarchyChangeListener(onHierarchyChangeListener)
    }

    /**
     * Children get the insets returned by the superclass dispatch, and that same object is
     * returned; a null child slot is skipped.
     */
    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        val dispatched = super.onApplyWindowInsets(insets)
        for (child in 0 until childCount){
            getChildAt(child)?.onApplyWindowInsets(dispatched)
        }
        return dispatched
    }

}
