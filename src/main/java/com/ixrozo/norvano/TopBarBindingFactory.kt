/*
 * Used as a lazy initializer; each invocation inflates the overlay layout and attaches it to the
 * given bar.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.ThumbnailOverlayBinding

class TopBarBindingFactory(private val bar: BarrelsListTopBar): (() -> ThumbnailOverlayBinding){
    override fun invoke(): ThumbnailOverlayBinding {
        return ThumbnailOverlayBinding.inflate(
            LayoutInflater.from(bar.context),
            bar,
            true)
    }
}
