/*
 * Lazy initializer for SearchErrorView's binding; it inflates the card layout and attaches it to
 * that view as parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.DetailCardBinding

internal class SearchErrorViewInflater(private val view: SearchErrorView) : () -> DetailCardBinding {
    override fun invoke(): DetailCardBinding =
        DetailCardBinding.inflate(LayoutInflater.from(view.context), view, true)
}
