package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.CardBinding

/**
 * Inflates the card layout with the card's own context and parent.
 */
class CardBindingFactory(private val card: MapLocationsListCard) : () -> CardBinding {
    override fun invoke(): CardBinding {
        return CardBinding.inflate(LayoutInflater.from(card.context), card)
    }
}
