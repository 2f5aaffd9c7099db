/*
 * Wraps a WebView so it reports its content height to a listener and lets callers turn off
 * scrolling and touch input. The height is sent each time the view invalidates. The listener is
 * held weakly, so the caller must keep its own strong reference or the reports stop.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import java.lang.ref.WeakReference

class MesuredHeightWebView@JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    WebView(context, attrs) {
    private var heightListener: WeakReference<IntListener>? = null

    var scrollEnabled: Boolean = true
    var userInteractionEnabled: Boolean = true

    fun setHeightChangeListener(listener: IntListener) {
        this.heightListener = WeakReference(listener)
    }

    /**
     * This reads and writes the same reference as setHeightChangeListener.
     */
    internal var listener : WeakReference<IntListener>?
        get() = heightListener
        set(value) {this.heightListener = value}

    override fun invalidate() {
        super.invalidate()
        val listenerRef = heightListener ?: return
        val height = computeVerticalScrollRange()
        // A height of zero, as before any content is laid out, is not reported.
        if (height <= 0) return
        listenerRef.get()?.onSelected(height)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false drops the touch entirely, so the page gets no taps or scrolls.
        if(!userInteractionEnabled)return false
        return super.onTouchEvent(event)
    }

    override fun overScrollBy(
        deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int,
        scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int,
        maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {

        // When scrolling is disabled, overscroll, scrollBy, scrollTo and computeScroll all stop
        // here, so both script scrolls and running flings are blocked.
        if (!scrollEnabled) {
            return false
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
    }

    override fun scrollBy(x: Int, y: Int) {
        if(!scrollEnabled) {
            return
        }
        super.scrollBy(x, y)
    }

    override fun scrollTo(x: Int, y: Int) {
        if(!scrollEnabled) {
            return
        }
        super.scrollTo(x, y)
    }

    override fun computeScroll() {
        if(!scrollEnabled) {
            return
        }

        super.computeScroll()
    }

    override fun computeVerticalScrollRange(): Int {
        return super.computeVerticalScrollRange()
    }
}
