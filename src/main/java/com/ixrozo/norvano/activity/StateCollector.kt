package com.ixrozo.norvano.activity

import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ReloadableDataLoader
import com.ixrozo.norvano.getLocalizedString
import kotlinx.coroutines.flow.FlowCollector
import result.ApiResult
import loading.LoadingIndicator

/**
 * Turns each ApiResult from the notes flow into UI: the loading indicator, an error message, or a
 * refresh.
 */
internal class StateCollector(
    private val loadingIndicator: LoadingIndicator,
    private val activity: ProductActivity,
    private val onComplete: () -> Unit
) : FlowCollector<ApiResult<String>> {
    override suspend fun emit(value: ApiResult<String>) {
        handleState(value)
    }

    private suspend fun handleState(state: ApiResult<String>) {
        when (state) {
            is ApiResult.SyncSuccess -> {
                // SyncSuccess only toggles the indicator and never triggers completion.
                if (state.isSyncing) loadingIndicator.show() else loadingIndicator.hide()
            }
            is ApiResult.Failure -> DialogHelper.showMessage(
                activity,
                getLocalizedString(R.string.err_note_save))
            is ApiResult.Success -> {
                // onComplete runs first; the current page reloads only if it implements
                // ReloadableDataLoader.
                onComplete()
                val frag = activity.pageAdapter.currentFragment
                if (frag is ReloadableDataLoader) frag.loadData(true)
            }
        }
    }
}
