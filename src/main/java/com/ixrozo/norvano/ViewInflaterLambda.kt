/*
 * Inflates a GuidedRowBinding into the given ListEmptyView, attaches it as a child and returns the
 * binding.
 */
package com.ixrozo.norvano

import android.view.LayoutInflater
import app.ui.binding.GuidedRowBinding

internal class ViewInflaterLambda(
    private val view: ListEmptyView
) : () -> GuidedRowBinding {

    override fun invoke(): GuidedRowBinding =
        GuidedRowBinding.inflate(
            LayoutInflater.from(view.context),
            view,
            true
        )
}
