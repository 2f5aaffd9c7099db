/*
 * Reacts to each ApiResult2 state from the note flow: sync updates show or hide the loading
 * indicator, a failure opens an error dialog, and success runs onComplete before asking the
 * current page fragment to reload.
 */
package com.ixrozo.norvano.activity

import com.ixrozo.norvano.DialogHelper
import com.ixrozo.norvano.R
import com.ixrozo.norvano.ReloadableDataLoader
import com.ixrozo.norvano.ResourceUtils
import kotlinx.coroutines.flow.FlowCollector
import app.result.ApiResult2
import loading.LoadingIndicator
import com.ixrozo.norvano.getLocalizedString

internal class StateCollector(
    private val loadingIndicator: LoadingIndicator,
    private val activity: ProductActivity,
    private val onComplete: () -> Unit
) : FlowCollector<ApiResult2<String>> {
    override suspend fun emit(value: ApiResult2<String>) {
        handleState(value)
    }

    private suspend fun handleState(state: ApiResult2<String>) {
        when (state) {
            is ApiResult2.SyncSuccess -> {
                if (state.synced) loadingIndicator.show() else loadingIndicator.hide()
            }
            is ApiResult2.Failure -> DialogHelper.infoDialog(
                activity,
                getLocalizedString(R.string.error),
                getLocalizedString(R.string.err_note_save)).show()
            is ApiResult2.Success -> {
                // onComplete runs before the reload, so whatever it changes is in place when the
                // current fragment loads its data again; a fragment that is not a
                // ReloadableDataLoader is not reloaded.
                onComplete()
                val frag = activity.pageAdapter.getCurrentFragment()
                if (frag is ReloadableDataLoader) frag.loadData(true)
            }
        }
    }
}
