/*
 * Applies search results for the query held in searchQuery. Before showing the results, it resets
 * the in-flight search state: the query, the call and the loading index. A result whose query no
 * longer matches is dropped under the activity lock.
 */
package com.ixrozo.norvano.activity

import app.model2.QuickSearchResults
import com.ixrozo.norvano.AppError
import java.lang.ref.WeakReference

class ResponseHandler(
    private val activityRef: WeakReference<MainActivity>,
    private val expected: String
) : (QuickSearchResults?, AppError?) -> Unit {

    override fun invoke(results: QuickSearchResults?, error: AppError?) {
        onResult(results, error)
    }

    private fun onResult(results: QuickSearchResults?, error: AppError?) {
        val activity = activityRef.get() ?: return
        if (activity.isFinishing) {
            return
        }

        if (error != null) {
            println(error)
        }

        synchronized(activity) {
            if (activity.searchQuery != expected) {
                return
            }

            activity.searchQuery = null
            activity.searchCall?.cancel()
            activity.searchCall = null
            activity.loadingPageIndex = -1

            // The total is read before showSearchResults runs. For example, a total of 40 with 20
            // returned items sets lastPageSize to 20. A zero total, missing pagedResults or null
            // results sets it to -1.
            val pageSize = activity.pagedResults?.totalResultCount ?: 0
            val offset = if (pageSize > 0) results?.items?.size ?: -1 else -1
            activity.lastPageSize = offset
            activity.lastSearchTime = 0L
            activity.showSearchResults(results, expected, error)
            println(error)
        }
    }
}
