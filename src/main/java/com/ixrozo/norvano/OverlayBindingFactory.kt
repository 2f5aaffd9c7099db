/*
 * Each time it is invoked, inflates a FabPairBinding from the overlay's context and attaches it to
 * that overlay.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.FabPairBinding

class OverlayBindingFactory(private val buttons: MapOverlayButtons) : () -> FabPairBinding {
    override fun invoke(): FabPairBinding {
        return FabPairBinding.inflate(LayoutInflater.from(buttons.context), buttons, true)
    }

}
