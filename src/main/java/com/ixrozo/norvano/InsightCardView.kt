/*
 * A card that inflates an insight layout and forwards the insight data and expand or collapse
 * requests to its inner insightView, with animation optional.
 */
package com.ixrozo.norvano

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import app.model2.FieldTypeItem
import app.ui.binding.InsightViewBinding

class InsightCardView(context: Context, attrs: AttributeSet) : CardView(context, attrs) {
    /**
     * The layout is inflated on the first call to setInsight or setExpanded, not at construction.
     */
    private val binding: InsightViewBinding by lazy {
            InsightViewBinding.inflate(
                LayoutInflater.from(context),
                this
            )
        }

    init {
        setPreventCornerOverlap(false)
    }

    fun setInsight(insight: FieldTypeItem) {
        binding.insightView.bindInsight(insight)
    }

    fun setExpanded(
        isExpanded: Boolean,
        doAnimation: Boolean
    ) {
        binding.insightView.switchContent(isExpanded, doAnimation)
    }
}
