/*
 * Implements the pager's page-change callbacks with empty bodies, so page selection and indicator
 * changes are ignored.
 */
package com.ixrozo.norvano

class NoOpPageListener internal constructor() : InfiniteViewPager.PageChangeListener {
    override fun onPageSelected(position: Int) {
    }

    override fun onIndicatorChanged(indicator: Any) {
    }
}
