/*
 * Wraps FastItemAdapter so row taps reach one RecyclerItemListener by position, and exposes short
 * add, set and clear helpers.
 */
package com.ixrozo.norvano

import android.view.View
import com.mikepenz.fastadapter.GenericItem
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter

/**
 * A FastItemAdapter that reports taps on its rows to a RecyclerItemListener.
 */
class MyFastItemAdapter<Item : GenericItem> : FastItemAdapter<Item>() {

    /**
     * Stays null until setListener is called, so taps made before then are dropped.
     */
    private var listener: RecyclerItemListener? = null

    init {
        // Returning false marks the click as not consumed, so FastAdapter's own click handling
        // still runs.
        onClickListener = { _, _, _, position ->
            listener?.onItemSelected(position)
            false
        }
    }

    fun setListener(listener: RecyclerItemListener) {
        this.listener = listener
    }

    /**
     * Returns this so the call can be chained.
     */
    fun withOnLongClickListener(listener: (View?, IAdapter<Item>, Item, Int) -> Boolean): MyFastItemAdapter<Item> {
        onLongClickListener = listener
        return this
    }

    fun clearItems() {
        clear()
    }

    fun addItem(item: Item) {
        add(item)
    }

    fun addItems(items: List<Item>) {
        add(items)
    }

    fun setItems(items: List<Item>) {
        set(items)
    }
}
