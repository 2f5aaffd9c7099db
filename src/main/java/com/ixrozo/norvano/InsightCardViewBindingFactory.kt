/*
 * No-argument function that inflates the insight binding with the given card view as parent,
 * usable as a lazy initializer.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.InsightViewBinding

internal class InsightCardViewBindingFactory(private val view: InsightCardView): Function0<InsightViewBinding> {

    override fun invoke() = InsightViewBinding.inflate(LayoutInflater.from(view.context), view)
}
