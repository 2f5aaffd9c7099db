/*
 * Runs as a suspending call on a CoroutineScope receiver, collecting ApiClient.getProductNotes for
 * the configured note and feeding each emitted state to a StateCollector.
 */
package com.ixrozo.norvano.activity

import kotlinx.coroutines.CoroutineScope
import com.ixrozo.norvano.ApiClient
import com.ixrozo.norvano.fragments.NorvanoNoteFragment
import loading.LoadingIndicator

internal class SaveNoteCoroutine(
    private val config: NorvanoNoteFragment.Config,
    private val loadingIndicator: LoadingIndicator,
    private val activity: ProductActivity,
    private val onComplete: () -> Unit
) {
    suspend operator fun CoroutineScope.invoke() {
        // collect suspends until the flow completes.
        ApiClient
            .getProductNotes(config.noteId)
            .collect(StateCollector(loadingIndicator, activity, onComplete))
    }
}
