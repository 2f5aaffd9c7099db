/*
 * Inflates an item-card binding on each call, using the owner card's context and the card itself
 * as parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.ItemCardBinding

internal class BindingInflater(private val owner: BottomSheetCard): () -> ItemCardBinding {

    override fun invoke(): ItemCardBinding {
        return ItemCardBinding.inflate(LayoutInflater.from(owner.context), owner)
    }
}
