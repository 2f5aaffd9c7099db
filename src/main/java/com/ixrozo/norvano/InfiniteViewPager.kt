package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

interface OnInfinitePageChangeListener {
    fun onInfiniteScrolled()
    fun onInfiniteScrolling()
    fun onInfiniteScrollStateChanged(state: Int)
}

/**
 * A ViewPager over a [PagerBase]: when a side page settles, the adapter's centre moves to it and
 * the pages are rebuilt around it, with the middle page shown again.
 */
class InfiniteViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    interface PageChangeListener {
        fun onPageSelected(position: Int)
        fun onIndicatorChanged(indicator: Any)
    }

    private var infiniteListener: OnInfinitePageChangeListener? = null
    private var recenterPending = false

    init {
        // Added first, so the centre has moved before other listeners read the adapter.
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val pagerAdapter = adapter as? PagerBase ?: return
                if (position != pagerAdapter.currentIndex()) {
                    pagerAdapter.moveCenterTo(position)
                    recenterPending = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                infiniteListener?.onInfiniteScrollStateChanged(state)
                if (state == SCROLL_STATE_DRAGGING) infiniteListener?.onInfiniteScrolling()
                if (state == SCROLL_STATE_IDLE && recenterPending) {
                    recenterPending = false
                    val pagerAdapter = adapter as? PagerBase ?: return
                    setCurrentIndicator(pagerAdapter.currentIndex())
                    infiniteListener?.onInfiniteScrolled()
                }
            }
        })
    }

    fun setOnInfinitePageChangeListener(listener: OnInfinitePageChangeListener?) {
        infiniteListener = listener
    }

    /** Rebuilds the pages around the adapter's centre and shows page [index]. */
    fun setCurrentIndicator(index: Int) {
        adapter?.notifyDataSetChanged()
        setCurrentItem(index, false)
    }
}
