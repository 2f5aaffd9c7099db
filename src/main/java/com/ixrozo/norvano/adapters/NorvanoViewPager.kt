/*
 * A ViewPager whose swiping can be switched off: while pagingEnabled is false, both touch hooks
 * return false, so the pager neither intercepts nor consumes touches and stays on its page.
 */
package com.ixrozo.norvano.adapters

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NorvanoViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    var pagingEnabled = true
    override fun onInterceptTouchEvent(event: MotionEvent) = when (pagingEnabled) {
        true -> super.onInterceptTouchEvent(event)
        else -> false
    }

    override fun onTouchEvent(event: MotionEvent) = when (pagingEnabled) {
        true -> super.onTouchEvent(event)
        else -> false
    }
}
