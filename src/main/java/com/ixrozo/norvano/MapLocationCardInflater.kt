/*
 * Function object that, on each call, inflates a ButtonPanelBinding from the card's context into
 * card.mainContent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.ButtonPanelBinding

internal class MapLocationCardInflater(private val card: MapLocationCard) : () -> ButtonPanelBinding {
    override fun invoke(): ButtonPanelBinding = ButtonPanelBinding.inflate(
        LayoutInflater.from(card.context),
        card.mainContent,
    )
}
