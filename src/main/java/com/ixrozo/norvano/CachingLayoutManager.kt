/*
 * Linear layout manager that lays out extra space beyond the visible area, so nearby items are
 * ready before they scroll in.
 */
package com.ixrozo.norvano

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CachingLayoutManager protected constructor() : LinearLayoutManager(null) {
    private var cachedExtraSpace = 0

    companion object {
        const val DEFAULT_CACHE_SIZE = 8
        private const val DEFAULT_EXTRA_SPACE = 600
    }

    override fun getExtraLayoutSpace(state: RecyclerView.State): Int {
        // A non-positive cached value falls back to 600 pixels.
        return if (cachedExtraSpace <= 0) DEFAULT_EXTRA_SPACE else cachedExtraSpace
    }
}
