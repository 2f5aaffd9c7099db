/*
 * Stores the fetched block on the activity's sampling, passes its lab results to the analysis
 * fragment, selects the Labs tab, then completes the deferred result.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.AppError
import com.ixrozo.norvano.fragments.BlockAnalysisFragment
import java.lang.ref.WeakReference
import app.model2.DeferredResult
import app.model2.ErrorResponse
import app.model2.ProductMetric
import app.model2.VineyardBlock

class AnalysisLoadHandler(
    private val activityRef: WeakReference<BlockActivity>,
    private val deferred: DeferredResult<Any?>?,
    private val metric: ProductMetric,
    private val processResult: ErrorResponse?,
    private val fragment: BlockAnalysisFragment
) : (VineyardBlock?, AppError?) -> Unit {
    override fun invoke(block: VineyardBlock?, error: AppError?) {
        val activity = activityRef.get()
        // Runs when the activity is alive and either a block arrived or no error was set. A null
        // block with no error still passes null to setAnalysis and selects Labs.
        if (activity != null && !activity.isFinishing && (block != null || error == null)) {
            activity.sampling.setAnalysis(block)
            block?.let {
                fragment.onResultArrived(
                    it.labResults,
                    linkedMapOf<String, Any>(Pair("queuedMetric", metric))
                        .apply { processResult?.processId?.also { put("processId", it.toInt()) } }
                )
            }
            activity.binding.tabLayout.getTabAt(BlockActivity.Tab.Labs.index)?.select()
        }
        // The pending result is released whether or not the activity is still around.
        deferred?.complete(null)
    }
}
