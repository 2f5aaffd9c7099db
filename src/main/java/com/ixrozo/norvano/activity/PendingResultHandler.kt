/*
 * Applies quick-search results for one query and then requests the pending page if that page is
 * still missing. It drops results whose query no longer matches pageQuery.
 */
package com.ixrozo.norvano.activity

import app.model2.ExtractionDetailsProcess2
import app.model2.QuickSearchResults
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class PendingResultHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val mainActivity: MainActivity,
    private val message: String
) : (QuickSearchResults?, AppError?) -> Unit {

    override fun invoke(results: QuickSearchResults?, error: AppError?) {
        onResult(results, error)
    }

    private fun onResult(results: QuickSearchResults?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        synchronized(activity) {
            activity.searchCall = null
            // This return leaves the whole onResult, not only the lock block. A stale result
            // therefore also skips the page check below, but searchCall has already been cleared.
            if (activity.pageQuery != message) {
                return
            }
            activity.showSearchResults(results, message, error)
        }

        // Load the page at the pending index if it has not arrived yet
        if (error == null && activity.loadingPageIndex != -1) {
            val detail =
                activity.pagedResults?.getItemAt(activity.loadingPageIndex) as ExtractionDetailsProcess2?
            if (detail == null) {
                mainActivity.loadPage(activity.loadingPageIndex, true)
            }
        }
    }
}
