/*
 * Each time it is invoked, inflates a RecyclerListBinding2 from the card's context, with the card
 * passed as the parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.RecyclerListBinding2

class CardBindingFactory(private val card: MapLocationsListCard) : () -> RecyclerListBinding2 {
    override fun invoke(): RecyclerListBinding2 {
        return RecyclerListBinding2.inflate(LayoutInflater.from(card.context), card)
    }
}
