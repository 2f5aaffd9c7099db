/*
 * A tile that shows an insight's icon, label and count, and can swap the count for a progress bar
 * while loading. Nothing touches the binding at construction, so the layout is inflated on the
 * first call to bindInsight or switchContent.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ProgressItemBinding3
import app.model2.FieldTypeItem
import app.ui.fadeIn
import app.ui.fadeOut

class InsightView(
    context: Context,
    attributeSet: AttributeSet
) : ConstraintLayout(context, attributeSet) {

    /**
     * The layout is inflated into this view, which is the binding's root, the first time binding
     * is touched.
     */
    private val binding by lazy(InsightViewBindingFactory(this))

    fun bindInsight(insight: FieldTypeItem) {
        with(binding) {
            icon.setImageResource(insight.type.getIconRes())
            titleText.text = insight.label
            // A null count gives null text, which leaves the subtitle blank.
            subtitleText.text = insight.count?.toString()
        }
    }

    fun switchContent(isLoading: Boolean, animated: Boolean) {
        with(binding) {
            if (animated) {
                if (isLoading) {
                    subtitleText.fadeOut(duration = 180)
                    progressBar.fadeIn(duration = 180)
                } else {
                    subtitleText.fadeIn(duration = 180)
                    progressBar.fadeOut(duration = 180)
                }
            } else {
                // Without animation only alpha changes. Exactly one of the progress bar and the
                // subtitle is opaque, and the other stays in the layout, transparent.
                progressBar.alpha = if (isLoading) 1f else 0f
                subtitleText.alpha = if (!isLoading) 1f else 0f
            }
        }
    }
}
