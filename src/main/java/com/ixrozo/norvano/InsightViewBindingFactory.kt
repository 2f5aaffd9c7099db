/*
 * No-argument function that inflates the progress item binding with the given InsightView as
 * parent, so it can serve as a lazy initializer.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.ProgressItemBinding3

/**
 * Delegation factory for [ProgressItemBinding3]
 */
internal class InsightViewBindingFactory(private val view: InsightView): Function0<ProgressItemBinding3> {

    override fun invoke() = ProgressItemBinding3.inflate(LayoutInflater.from(view.context), view)
}
