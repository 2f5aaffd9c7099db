/*
 * Layout that lets a single listener observe every touch passing to its children while leaving
 * normal dispatch unchanged.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class GestureDetectorView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {
    /**
     * Holds one listener; setting a new one replaces the old, and null disables reporting.
     */
    var motionListener: ((MotionEvent) -> Unit)? = null

    // Reports every intercepted event to the listener without consuming it.
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let { motionListener?.invoke(it) }
        return false
    }
    fun setOnInterceptTouchEventListener(l: (MotionEvent) -> Unit) {
        motionListener = l
    }
}
