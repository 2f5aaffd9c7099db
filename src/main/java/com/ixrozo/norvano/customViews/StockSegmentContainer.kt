/*
 * Shows four TextImageSegment views from an inflated layout and applies one config to each.
 * bindConfigs queues each assignment with post on its own segment. So the state is set on the UI
 * thread after the current work finishes, not during the call.
 */
package com.ixrozo.norvano.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.TextSegmentsBinding

class StockSegmentContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated and attached to this layout on first access, which happens in bindConfigs.
     */
    private val binding: TextSegmentsBinding by lazy {
        TextSegmentsBinding.inflate(LayoutInflater.from(context), this, true)
    }

    /**
     * The pairing is not in name order: onHand goes to segmentFour, commit to segmentTwo,
     * inProduct to segmentThree and available to segmentOne.
     */
    fun bindConfigs(
        onHandConfig: TextImageSegment.Config,
        commitConfig: TextImageSegment.Config,
        inProductConfig: TextImageSegment.Config,
        availableConfig: TextImageSegment.Config,
    ) {
        val parent = binding
        parent.segmentFour.post {
            bindOnHand(parent, onHandConfig)
        }

        parent.segmentTwo.post {
            bindCommit(parent, commitConfig)
        }
        parent.segmentThree.post {
            bindInProduct(parent, inProductConfig)
        }
        parent.segmentOne.post {
            bindAvailable(parent, availableConfig)
        }
    }

    /**
     * Each helper only forwards its config to one segment's setViewState.
     */
    companion object {
        private fun bindOnHand(
            binding: TextSegmentsBinding,
            config: TextImageSegment.Config,
        ) {
            val segment = binding.segmentFour
            segment.setViewState(config)
        }

        private fun bindCommit(
            binding: TextSegmentsBinding,
            config: TextImageSegment.Config,
        ) {
            val segment = binding.segmentTwo
            segment.setViewState(config)
        }

        private fun bindInProduct(
            binding: TextSegmentsBinding,
            config: TextImageSegment.Config,
        ) {
            val segment = binding.segmentThree
            segment.setViewState(config)
        }

        private fun bindAvailable(
            binding: TextSegmentsBinding,
            config: TextImageSegment.Config,
        ) {
            val segment = binding.segmentOne
            segment.setViewState(config)
        }
    }
}
