/*
 * A callable that inflates the binding with the view's own context and attaches it as a child of
 * that view, inflating again on each call.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.HeaderBinding

/**
 * Inflates [HeaderBinding] into the given [BlockFieldPairView].
 */
internal class BlockFieldPairViewBindingInflater(private val view: BlockFieldPairView): ()-> HeaderBinding {
    override fun invoke(): HeaderBinding {
        val layoutInflater = LayoutInflater.from(view.context)
        return HeaderBinding.inflate(layoutInflater, view, true)
    }
}
