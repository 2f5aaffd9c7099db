/*
 * A ConstraintLayout that inflates its own layout and wraps a segment container and two texts.
 * Callers fill the container with four TextImageSegment configs, set the title and value text,
 * fade both texts together, and toggle the container through expand and collapse.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.StockSegmentBinding
import com.ixrozo.norvano.isInvisible
import com.ixrozo.norvano.setInvisibleWhen

class StockSegmentView
    @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : ConstraintLayout(
        context,
        attrs,
        defStyleAttr
    ) {
        // The layout is inflated and attached to this view the first time any method reads
        // binding, not in the constructor.
        private val binding by lazy {
            StockSegmentBinding.inflate(
                LayoutInflater.from(context),
                this,
                true
            )
        }

        fun expand() {
            // Acts only when the container is not already invisible, so repeated expand calls
            // change nothing.
            if (binding.segmentContainer.isInvisible()) return

            binding.segmentContainer.setInvisibleWhen(true)
        }

        fun setConfigs(
            onHandConfig: TextImageSegment.Config,
            commitConfig: TextImageSegment.Config,
            orderedOrInProduct: TextImageSegment.Config,
            availableConfig: TextImageSegment.Config
        ) {
            binding.segmentContainer.bindConfigs(
                onHandConfig,
                commitConfig,
                orderedOrInProduct,
                availableConfig
            )
        }

        fun collapse() {
            // The mirror of expand: acts only when the container currently reports invisible.
            if (!binding.segmentContainer.isInvisible()) return

            binding.segmentContainer.setInvisibleWhen(false)
        }

        fun setContentAlpha(alpha: Float) {
            binding.valueText.setAlpha(alpha)
            binding.titleText.setAlpha(alpha)
        }

        // View height stays 0 until the container has gone through a layout pass.
        fun getSegmentHeight(): Int {
            return binding.segmentContainer.height
        }

        fun setDescriptionContent(description: String) {
            binding.titleText.text = description
        }

        fun setOwner(owner: String) {
            binding.valueText.text = owner
        }
    }
