/*
 * Adds top padding to the list equal to the toolbar's bottom edge, then scrolls the list to the
 * top, and removes itself at the first layout so it runs only once.
 */
package com.ixrozo.norvano.activity

import android.view.ViewTreeObserver
import app.ui.binding.TableActivityBinding

class ToolbarLayoutListener(private val binding: TableActivityBinding) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        binding.toolbar.run {
            viewTreeObserver.removeOnGlobalLayoutListener(this@ToolbarLayoutListener)
            binding.recyclerView.setPadding(0, bottom, 0, 0)
            binding.recyclerView.smoothScrollToPosition(0)
        }
    }
}
