/*
 * An empty-list placeholder whose title and subtitle come from XML attributes, read once at
 * construction.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.GuidedRowBinding

class ListEmptyView(
    context: Context,
    attributeSet: AttributeSet
) : ConstraintLayout(context, attributeSet) {

    /**
     * Declared before init so that the lazy delegate exists when applyAttributes reads it; that
     * first read inflates the layout into this view.
     */
    private val binding by lazy {
        GuidedRowBinding.inflate(
            LayoutInflater.from(context),
            this,
            true)
    }

    init {
        applyAttributes(attributeSet)
    }

    private fun applyAttributes(attrs: AttributeSet){
        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.ListEmptyView,
            0,
            0).apply {
            try {
                // Indices of the attributes within R.styleable.ListEmptyView.
                binding.run {
                    drawerSubtitle.text = getString(1)
                    // Index 0 holds the title and index 1 the subtitle.
                    drawerTitle.text = getString(0)
                }

            } finally {
                // This sits in finally so the TypedArray is recycled even if setting the text
                // throws.
                recycle()
            }
        }
    }


}
