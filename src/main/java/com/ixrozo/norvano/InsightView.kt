package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.ProgressItemBinding3
import app.model2.FieldTypeItem

class InsightView(
    context: Context,
    attributeSet: AttributeSet
) : ConstraintLayout(context, attributeSet) {

    /**
     * The layout is inflated with attachToParent false and added by hand. Its root becomes a child
     * of this view the first time binding is touched.
     */
    private val binding by lazy {
        ProgressItemBinding3.inflate(
            LayoutInflater.from(context),
            this,
            false
        ).also {
            addView(it.root)
        }
    }

    fun bindInsight(insight: FieldTypeItem) {
        with(binding) {
            icon.setImageResource(insight.type.iconRes)
            titleText.text = insight.label
            insightValue.text = insight.count?.toString()
        }
    }

    fun switchContent(isLoading: Boolean, animated: Boolean) {
        with(binding) {
            if (animated) {
                if (isLoading) {
                    insightValue.fadeOut(duration = 180)
                    insightProgressBar.fadeIn(duration = 180)
                } else {
                    insightValue.fadeIn(duration = 180)
                    insightProgressBar.fadeOut(duration = 180)
                }
            } else {
                // Without animation, both alphas are set at once, so exactly one of the progress
                // bar and the value shows.
                insightProgressBar.alpha = if (isLoading) 1f else 0f
                insightValue.alpha = if (!isLoading) 1f else 0f
            }
        }
    }
}
