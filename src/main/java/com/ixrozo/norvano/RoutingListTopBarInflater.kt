/*
 * Lazy initializer for RoutingListTopBar's binding; it inflates the layout and attaches it to the
 * bar as parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.TwoTextBinding5

internal class RoutingListTopBarInflater(private val bar: RoutingListTopBar) : () -> TwoTextBinding5 {
    override fun invoke(): TwoTextBinding5 =
        TwoTextBinding5.inflate(LayoutInflater.from(bar.context), bar, true)
}
