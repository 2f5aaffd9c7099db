/*
 * Turns a flow of ApiResult2 values into updates on the block screen: sync states show or hide the
 * loader, a failure shows an error message, and a success runs a callback and refreshes the
 * history list.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.fragments.BlockAssessmentHistoryFragment
import com.ixrozo.norvano.getString
import kotlinx.coroutines.flow.FlowCollector
import loading.LoadingIndicator
import app.result.ApiResult2

class ActionStateCollector(
    val loader: LoadingIndicator,
    val activity: BlockActivity,
    val onSuccess: () -> Unit
) : FlowCollector<ApiResult2<*>> {
    override suspend fun emit(value: ApiResult2<*>) {
        when (value) {
            is ApiResult2.SyncSuccess -> if (value.synced) loader.show() else loader.hide()
            is ApiResult2.Failure -> DialogHelper.showMessage(
                activity,
                getString(R.string.record_new_assessment_error)
            )
            is ApiResult2.Success -> {
                // onSuccess runs before the reload, and the reload happens only when the history
                // fragment is the page currently shown.
                onSuccess()
                (activity.pageAdapter.currentFragment as? BlockAssessmentHistoryFragment)?.loadDataForBlock(true)
            }
        }
    }
}
