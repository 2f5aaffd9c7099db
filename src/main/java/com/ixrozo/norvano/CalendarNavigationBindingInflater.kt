/*
 * Supplies, as a plain function, a PagerScreenBinding inflated from the owner control's context,
 * with the owner passed as the parent.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.PagerScreenBinding

internal class CalendarNavigationBindingInflater(private val owner: CalendarNavigationControl): () -> PagerScreenBinding {
    override fun invoke(): PagerScreenBinding = PagerScreenBinding.inflate(LayoutInflater.from(owner.context),owner)
}
