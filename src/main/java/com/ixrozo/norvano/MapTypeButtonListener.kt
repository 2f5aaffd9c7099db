/*
 * Forwards a toggle to the overlay's map-type button state; it ignores which button fired.
 */
package com.ixrozo.norvano

class MapTypeButtonListener(private val buttons: MapOverlayButtons) :
    (VFloatingActionButton, Boolean) -> Unit {

    override fun invoke(button: VFloatingActionButton, isToggled: Boolean) {
        buttons.setMapTypeButtonState(isToggled)
    }
}
