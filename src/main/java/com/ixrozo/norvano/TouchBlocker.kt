package com.ixrozo.norvano

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/** Takes every touch on a list while a step changes, so a second tap can't start another. */
private object TouchBlocker : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = true
}

fun RecyclerView.disableTouches() {
    removeOnItemTouchListener(TouchBlocker)
    addOnItemTouchListener(TouchBlocker)
}

fun RecyclerView.enableTouches() {
    removeOnItemTouchListener(TouchBlocker)
}
