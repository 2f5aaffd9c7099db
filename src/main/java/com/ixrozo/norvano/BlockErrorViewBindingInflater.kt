/*
 * A callable that inflates the binding with the view's own context and attaches the inflated
 * layout as a child of that view, creating a new copy on each call.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.GuidelineButtonImageBinding

/**
 * Inflates [GuidelineButtonImageBinding] into the given [BlockErrorView].
 */
internal class BlockErrorViewBindingInflater(private val view: BlockErrorView): ()-> GuidelineButtonImageBinding {
    override fun invoke(): GuidelineButtonImageBinding {
        val layoutInflater = LayoutInflater.from(view.context)
        return GuidelineButtonImageBinding.inflate(layoutInflater, view, true)
    }
}
